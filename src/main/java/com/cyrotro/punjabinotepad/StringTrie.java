package com.cyrotro.punjabinotepad;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Each node holds one character. The root's data is unused and its depth is 0. A visitCount above
 * 0 marks a learned word ending at that node and counts how often it was learned.
 */
public class StringTrie {

    char data = ' ';
    int visitCount = 0;
    int depth = 0;
    /**
     * childrenCount must always equal children.size(), because the loops use it as their bound.
     * Every add or remove has to update both.
     */
    int childrenCount = 0;
    ArrayList<StringTrie> children = new ArrayList<>();

    public void addData(char cdata) {
        data = cdata;
    }

    public char getData() {
        return data;
    }

    /**
     * Works on parent, not on this, and never checks whether a child with the same character
     * already exists.
     */
    public StringTrie insertChild(StringTrie parent, char cdata) {
        StringTrie child = new StringTrie();
        child.addData(cdata);
        child.depth = parent.depth + 1;
        child.childrenCount = 0;
        child.visitCount = 0;
        parent.children.add(child);
        parent.childrenCount+=1;
        return child;
    }

    /**
     * Returns the deepest node on the longest matched prefix, and its depth is the number of
     * characters matched. With "cat" stored, the query "car" returns the node for "ca" at depth 2.
     * Returns null only when start is null.
     */
    public StringTrie findMatchingEndNode(StringTrie start, String toMatch) {

        StringTrie matchingNode = null;

        if (start == null)
            return matchingNode;

        char[] ch = toMatch.toCharArray();

        StringTrie thisNode = start;

        // for every character in the given string
        for (int i = 0; i < ch.length; i++) {
            boolean bMatchFound = false;

            // check if a node exists in children with the same char,
            // if so, make that child as current node
            for (int j = 0; j < thisNode.childrenCount; j++) {
                if (thisNode.children.get(j).getData() == ch[i]) {
                    thisNode = thisNode.children.get(j);
                    bMatchFound = true;
                    break;
                }
            }

            if (!bMatchFound) {
                // if there is no match with this char, stop searching
                // return current node
                return thisNode;
            }
        }

        matchingNode = thisNode;
        return matchingNode;
    }

    /**
     * Depth-first walk that adds the word at every node with visitCount above 0, and at every leaf
     * even if its count is 0. A parent's word is added before its children's words. The return
     * value is false at a leaf and true otherwise.
     */
    public boolean getPossibleStrings(StringTrie start, String eStr, ArrayList<String> autoCompleteStrings, ArrayList<Integer> autoCompleteStringFreqArray) {

        boolean bListUpdated = false;

        if (start.childrenCount == 0) {
            autoCompleteStrings.add(eStr);
            autoCompleteStringFreqArray.add(start.visitCount);
            return bListUpdated;
        }

        if (start.childrenCount > 0 && start.visitCount > 0) {
            autoCompleteStrings.add(eStr);
            autoCompleteStringFreqArray.add(start.visitCount);
        }

        // if there are children
        // for all children, match
        for (int i = 0; i < start.childrenCount; i++) {
            String newStr = eStr + start.children.get(i).getData();
            getPossibleStrings(start.children.get(i), newStr, autoCompleteStrings, autoCompleteStringFreqArray);
        }

        return true;
    }

    public ArrayList<String> getAutoCompleteStrings(String toMatch) {

        ArrayList<String> autoCompleteStrings = new ArrayList<String>();
        ArrayList<Integer> autoCompleteStringFreqArray = new ArrayList<Integer>();


        StringTrie matchingEndNode = findMatchingEndNode(this, toMatch);

        // depth reaches the query length only when the whole query matched from the root.
        // Otherwise the returned list is empty.
        if (matchingEndNode.depth >= toMatch.length()) {
            getPossibleStrings(matchingEndNode, toMatch, autoCompleteStrings, autoCompleteStringFreqArray);

            // sort autoCompleteStrings based on the corresponding frequencies array autoCompleteStringFreqArray
            for (int i=0;i<autoCompleteStringFreqArray.size(); i++) {
                for (int j = i; j < autoCompleteStringFreqArray.size(); j++) {
                    if (autoCompleteStringFreqArray.get(i) < autoCompleteStringFreqArray.get(j)) {
                        Collections.swap(autoCompleteStrings, i, j);
                        Collections.swap(autoCompleteStringFreqArray, i, j);
                    }
                }
            }

        }

        return autoCompleteStrings;
    }

    /**
     * Returns the new count. An empty string matches the root at depth 0 and increments the root's
     * own count.
     */
    public int learnString(String toLearn) {

        char[] ch = toLearn.toCharArray();

        StringTrie matchingEndNode = findMatchingEndNode(this, toLearn);

        if (ch.length == matchingEndNode.depth) {
            // the given string is already learnt/completed
            matchingEndNode.visitCount++;
            return matchingEndNode.visitCount;
        }

        int matchingWordIndex = matchingEndNode.depth; // i.e. to start from this index

        StringTrie lastCreatedNode; // to track the last node created
        StringTrie thisNode = matchingEndNode;

        for (int i = matchingWordIndex; i < ch.length; i++) {
            lastCreatedNode = insertChild(thisNode, ch[i]);
            thisNode = lastCreatedNode;
        }

        thisNode.visitCount++;
        return thisNode.visitCount;
    }

    /**
     * Sets the count rather than incrementing it, so the pairs produced by readTrie can be loaded
     * back unchanged.
     */
    public void addString(String toLearn, int visitCount) {

        char[] ch = toLearn.toCharArray();

        StringTrie matchingEndNode = findMatchingEndNode(this, toLearn);
        // a node for the same string may already exist; its visit count is then overwritten

        int matchingWordIndex = matchingEndNode.depth; // i.e. to start from this index

        StringTrie lastCreatedNode; // to track the last node created
        StringTrie thisNode = matchingEndNode;

        for (int i = matchingWordIndex; i < ch.length; i++) {
            lastCreatedNode = insertChild(thisNode, ch[i]);
            thisNode = lastCreatedNode;
        }

        thisNode.visitCount = visitCount;
        return;
    }

    /**
     * Appends to the given lists rather than clearing them. The root's empty string is listed only
     * if its visitCount is above 0.
     */
    public void readTrie(ArrayList<String> strings, ArrayList<Integer> frequencies) {

        String eStr = "";

        // depth-first traversal from the root
        getPossibleStrings(this, eStr, strings, frequencies);
    }

    /**
     * Removes only the current layer of leaves, whatever their counts. A parent whose children all
     * get removed becomes a leaf but stays until the next call.
     */
    public void deleteChildren(StringTrie start) {
        // removes the leaf nodes below the given node
        for (int i = start.childrenCount - 1; i >= 0; i--) {
            // Iterating from the end means a removal never shifts children that have not yet been
            // visited.
            if (start.children.get(i).childrenCount == 0) {
                // delete this child
                start.children.remove(i);
                start.childrenCount--;
            }
            else {
                // not a leaf; go in children
                deleteChildren(start.children.get(i));
            }
        }

        return;
    }
}
