/*
 * Converts a Latin-letter phonetic spelling of Punjabi into Gurmukhi Unicode text in one
 * left-to-right pass over the input characters. The only state carried between characters is the
 * previous input character. It decides whether a vowel becomes a dependent sign or an independent
 * letter, whether an addak joins two consonants, whether h merges into an aspirated letter, and
 * which variant the ~ prefix selects. Characters without a case of their own are copied unchanged,
 * so spaces, punctuation and line breaks survive.
 */
package com.cyrotro.punjabinotepad;

import java.util.Arrays;

public class PunjabiTransliterator {
    public static String convertToUnicodePunjabi (String to_convert) {
        Character[] vowels = {'a','A','i','I','u','U','e','E','o','O','V','W'};
        Character[] numbers = {'0','1','2','3','4','5','6','7','8','9'};
        // Membership in this list is what "previous is a consonant" means throughout the loop: it
        // triggers the addak and the dependent vowel forms. It includes ~, h and f, but not M, H,
        // w, x, z, F, q or Q, so no addak is ever placed around those.
        Character[] consonants = {'b','c','d','f','g','h','j','k','l','m','n','p','r','s','t','v','y',
                        'B','C','D','G','J','K','L','N','P','R','S','T','Y','~'};

        char[] ch = to_convert.toCharArray();

        String unicodeString = "";

        // Starts as a space, which is not in the consonant list, so a vowel at the very start gets
        // its independent form and no addak comes before the first letter.
        char previous_char = ' ';

        for (char b : ch) {

            // put an addak character between two consecutive consonants
            // except when the previous character is ~
            if (Arrays.asList(consonants).contains(previous_char)) {
                // This runs before the switch so the addak lands between the two consonants' code
                // points, and case 'h' relies on it being there. Example: "kt" gives U+0A15,
                // U+0A4D, U+0A24. Because ~ is itself in the list, "k~G" still gets an addak after
                // the k, while the G after ~ gets none.
                if (Arrays.asList(consonants).contains(b)) {
                    if (previous_char != '~') {
                        unicodeString += "\u0A4D";
                    }
                }
            }

            switch (b) {
                case 'a':
                    // A bare a after a consonant emits nothing, since the consonant letter already
                    // carries the inherent a. Anywhere else it becomes the independent vowel
                    // letter.
                    if (!Arrays.asList(consonants).contains(previous_char))
                        unicodeString += "\u0A05";
                    break;
                case 'A':
                    // This and the vowel cases below share one rule: after a consonant the
                    // dependent vowel sign is appended, otherwise the standalone vowel letter. For
                    // example, "ki" gives U+0A15 U+0A3F, while "i" alone gives U+0A07.
                    if (Arrays.asList(consonants).contains(previous_char))
                        unicodeString += "\u0A3E";
                    else
                        unicodeString += "\u0A06";
                    break;
                case 'i':
                    if (Arrays.asList(consonants).contains(previous_char))
                        unicodeString += "\u0A3F";
                    else
                        unicodeString += "\u0A07";
                    break;
                case 'I':
                    if (Arrays.asList(consonants).contains(previous_char))
                        unicodeString += "\u0A40";
                    else
                        unicodeString += "\u0A08";
                    break;
                case 'u':
                    if (Arrays.asList(consonants).contains(previous_char))
                        unicodeString += "\u0A41";
                    else
                        unicodeString += "\u0A09";
                    break;
                case 'U':
                    if (Arrays.asList(consonants).contains(previous_char))
                        unicodeString += "\u0A42";
                    else
                        unicodeString += "\u0A0A";
                    break;
                case 'e':
                    if (Arrays.asList(consonants).contains(previous_char))
                        unicodeString += "\u0A47";
                    else
                        unicodeString += "\u0A0F";
                    break;
                case 'E':
                    if (Arrays.asList(consonants).contains(previous_char))
                        unicodeString += "\u0A48";
                    else
                        unicodeString += "\u0A10";
                    break;
                case 'o':
                    if (Arrays.asList(consonants).contains(previous_char))
                        unicodeString += "\u0A4B";
                    else
                        unicodeString += "\u0A13";
                    break;
                case 'O':
                    if (Arrays.asList(consonants).contains(previous_char))
                        unicodeString += "\u0A4C";
                    else
                        unicodeString += "\u0A14";
                    break;
                // Digits map one-to-one by offset, '0' to U+0A66 through '9' to U+0A6F.
                case '0':
                    unicodeString += "\u0A66";
                    break;
                case '1':
                    unicodeString += "\u0A67";
                    break;
                case '2':
                    unicodeString += "\u0A68";
                    break;
                case '3':
                    unicodeString += "\u0A69";
                    break;
                case '4':
                    unicodeString += "\u0A6A";
                    break;
                case '5':
                    unicodeString += "\u0A6B";
                    break;
                case '6':
                    unicodeString += "\u0A6C";
                    break;
                case '7':
                    unicodeString += "\u0A6D";
                    break;
                case '8':
                    unicodeString += "\u0A6E";
                    break;
                case '9':
                    unicodeString += "\u0A6F";
                    break;
                case '~':
                    // previous_char is set here because continue skips the update at the end of
                    // the loop. The next G, N or M checks it to pick an alternate letter, and a
                    // consonant after it gets no addak.
                    previous_char = b;
                    // ~ produces no output itself; it only modifies the following letter
                    continue;
                case 'k':
                    unicodeString += "\u0A15";
                    break;
                case 'K':
                    unicodeString += "\u0A16";
                    break;
                case 'g':
                    unicodeString += "\u0A17";
                    break;
                case 'G':
                    // Only an immediately preceding ~ selects U+0A19: "~G" yields it, a plain "G"
                    // yields U+0A18.
                    if (previous_char == '~')
                        unicodeString += "\u0A19";
                    else
                        unicodeString += "\u0A18";
                    break;
                case 'p':
                    unicodeString += "\u0A2A";
                    break;
                case 'v':
                    unicodeString += "\u0A35";
                    break;
                case 'V':
                    unicodeString += "\u0A72";
                    break;
                case 'P':
                    unicodeString += "\u0A2B";
                    break;
                // f, F, Q and q append nothing but still become previous_char.
                case 'f':
                    break;
                case 'F':
                    break;
                case 'w':
                    unicodeString += "\u0A70";
                    break;
                case 'W':
                    unicodeString += "\u0A73";
                    break;
                case 'x':
                    unicodeString += "\u0A71";
                    break;
                case 'X':
                    unicodeString += "\u0A74";
                    break;
                case 'z':
                    unicodeString += "\u0A3C";
                    break;
                case 'Z':
                    unicodeString += "\u0A51";
                    break;
                case 'b':
                    unicodeString += "\u0A2C";
                    break;
                case 'B':
                    unicodeString += "\u0A2D";
                    break;
                case 'm':
                    unicodeString += "\u0A2E";
                    break;
                case 'M':
                    // "~M" gives U+0A01 and a plain M gives U+0A02. M is not in the consonant
                    // list, so a vowel after it takes its independent form.
                    if (previous_char == '~')
                        unicodeString += "\u0A01";
                    else
                        unicodeString += "\u0A02";
                    break;
                // Dropping the last two characters is sound because every listed previous letter
                // and h are all in the consonant list, so the addak was appended just before.
                // Example: "kh" first yields U+0A15 U+0A4D, and both are then replaced by U+0A16.
                // After any other letter, h simply emits U+0A39.
                case 'h':
                    // combine with the preceding consonant and its addak into the aspirated letter
                    if (previous_char == 'k')
                        unicodeString = unicodeString.substring(0, unicodeString.length() - 2) + "\u0A16";
                    else if (previous_char == 'g')
                        unicodeString = unicodeString.substring(0, unicodeString.length() - 2) + "\u0A18";
                    else if (previous_char == 'c')
                        unicodeString = unicodeString.substring(0, unicodeString.length() - 2) + "\u0A1B";
                    else if (previous_char == 'j')
                        unicodeString = unicodeString.substring(0, unicodeString.length() - 2) + "\u0A1D";
                    else if (previous_char == 't')
                        unicodeString = unicodeString.substring(0, unicodeString.length() - 2) + "\u0A25";
                    else if (previous_char == 'T')
                        unicodeString = unicodeString.substring(0, unicodeString.length() - 2) + "\u0A20";
                    else if (previous_char == 'd')
                        unicodeString = unicodeString.substring(0, unicodeString.length() - 2) + "\u0A27";
                    else if (previous_char == 'D')
                        unicodeString = unicodeString.substring(0, unicodeString.length() - 2) + "\u0A22";
                    else if (previous_char == 'p')
                        unicodeString = unicodeString.substring(0, unicodeString.length() - 2) + "\u0A2B";
                    else if (previous_char == 'b')
                        unicodeString = unicodeString.substring(0, unicodeString.length() - 2) + "\u0A2D";
                    else
                        unicodeString += "\u0A39";
                    break;
                case 'H':
                    unicodeString += "\u0A03";
                    break;
                case 'Q':
                    break;
                case 'y':
                    unicodeString += "\u0A2F";
                    break;
                case 'Y':
                    unicodeString += "\u0A2F";
                    break;
                case 'r':
                    unicodeString += "\u0A30";
                    break;
                case 'R':
                    unicodeString += "\u0A5C";
                    break;
                case 'J':
                    unicodeString += "\u0A1D";
                    break;
                case 'j':
                    unicodeString += "\u0A1C";
                    break;
                case 'C':
                    unicodeString += "\u0A1B";
                    break;
                case 'c':
                    unicodeString += "\u0A1A";
                    break;
                case 'N':
                    // Like G, N picks U+0A1E right after ~ and U+0A23 otherwise.
                    if (previous_char == '~')
                        unicodeString += "\u0A1E";
                    else
                        unicodeString += "\u0A23";

                    break;
                case 'n':
                    unicodeString += "\u0A28";
                    break;
                case 'd':
                    unicodeString += "\u0A26";
                    break;
                case 'D':
                    unicodeString += "\u0A21";
                    break;
                case 'l':
                    unicodeString += "\u0A32";
                    break;
                case 'L':
                    unicodeString += "\u0A33";
                    break;
                case 't':
                    unicodeString += "\u0A24";
                    break;
                case 'T':
                    unicodeString += "\u0A1F";
                    break;
                case 's':
                    unicodeString += "\u0A38";
                    break;
                case 'S':
                    unicodeString += "\u0A36";
                    break;
                case 'q':
                    break;
                // Anything without a case, such as a space, punctuation or a newline, is copied as
                // is. It then becomes previous_char, so a vowel after it takes its independent
                // form.
                default:
                    unicodeString += b;
            }

            // The raw input character is recorded, not the output. So after "kh" previous_char is
            // h, which is still a consonant for the next vowel.
            previous_char = b;
        }
        return unicodeString;
    }
}
