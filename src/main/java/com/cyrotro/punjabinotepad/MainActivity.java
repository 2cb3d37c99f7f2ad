package com.cyrotro.punjabinotepad;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements ColorPickerDialog.OnColorChangedListener so both color buttons can hand this activity
 * to the dialog; currentPicker tells colorChanged which color a picked value belongs to.
 */
public class MainActivity extends AppCompatActivity implements ColorPickerDialog.OnColorChangedListener {
    // Private variable members
    private int MeasuredWidth, MeasuredHeight;
    /**
     * Name of the app's own SharedPreferences file, holding the ad-provider rotation, the
     * rate-dialog flag and the dictionary array versions. The picker color is kept apart in the
     * default preferences.
     */
    public static String SHARED_PREF_NAME = "Punjabi_Notepad_Shared_Pref";
    public static String SHARED_PREF_KEY_THEME = "Theme";
    public static String SHARED_PREF_KEY_AD_PROVIDER = "AdProvider";
    public static String PERSIST_KEY_STRING = "Word";
    /**
     * Prefix of the per-array version keys; the full key is this prefix plus a resource name, e.g.
     * XML_Versions_dictionary_verbs.
     */
    public static String PERSIST_KEY_XML_VERSIONS = "XML_Versions_";
    public static String PERSIST_KEY_VISIT_CNT = "Visit Count";

    static final boolean LOGGING = false;
    static final String LOGTAG = "Punjabi Notepad";
    /**
     * Static, so it is shared by every instance of the activity, and each onCreate repoints it to
     * the newly inflated view.
     */
    static EditText edittext;
    private Typeface fontGurmukhi;
    private final int DEFAULT_TEXT_COLOR = 0xFF000000;
    private final int DEFAULT_BACKGROUND_COLOR = 0xFFFFFFFF;
    private final int DEFAULT_TEXT_SIZE = 16;

    /**
     * Current document colors and size; they go into the .info record and the instance state, and
     * newFile resets them to black, white and 16.
     */
    private int textColor = DEFAULT_TEXT_COLOR;
    private int backgroundColor = DEFAULT_BACKGROUND_COLOR;
    private int textSize = DEFAULT_TEXT_SIZE;
    /**
     * Base name of a font asset; the typeface is loaded from fonts/<name>.ttf, so it must match an
     * asset file. It is also the first field of the .info record.
     */
    private String fontSelected = "AnmolUni";
    private CustomKeyboard mCustomKeyboard;
    private Bitmap bmpInsert = null;
    private ImageView imageView;
    private RelativeLayout wrapperLayout;
    private ScrollView scrollView;
    /**
     * Image matrix shared by the pinch listener, the PDF export (which rescales it for a while)
     * and the restore paths in onCreate and the open dialog.
     */
    private Matrix matrix = new Matrix();
    /**
     * scale is the cumulative pinch zoom of the picture, starting at 1; dx and dy hold the offset
     * between the picture's position and the finger at ACTION_DOWN, so a drag keeps the grab point
     * under the finger.
     */
    private float scale = 1f, dx, dy;
    private ScaleGestureDetector SGD;
    private CandidateView candidateView;

    // Popup menu related variables
    private ImageButton btnShare;
    private ImageButton btnMsg;
    private ImageButton btnMode;
    private ImageButton btnCommon;

    // Color & Image picker constants
    public enum ColorPicker {
        TEXT,
        BACKGROUND
    }
    /**
     * Set by whichever color button opened the dialog, before colorChanged can run; colorChanged
     * switches on it.
     */
    private ColorPicker currentPicker;

    // Dictionary handling
    private DictionaryDB dictionaryDB;
    /**
     * Prefix tree of known words with frequencies, which CustomKeyboard is given for suggestions;
     * filled from DictionaryDB in onCreate and emptied in onDestroy.
     */
    private StringTrie dictionaryTrie;
    /**
     * Suffixes of the string-array resources: each gives dictionary_<suffix> for Punjabi words and
     * dictionary_en_<suffix> for roman words. Element 0 of every such array is read as that list's
     * version number.
     */
    String[] dictionary_res_str = {
            "pronouns", "prepositions", "verbs", "nouns", "adjectives"};

    // Layout variables
    private FrameLayout frameLayout;
    private ImageButton saveButton, openButton, deleteButton;
    /**
     * True while a second finger is down or a pinch runs, so ACTION_MOVE does not drag the picture
     * during scaling.
     */
    private boolean isScale = false;

    // File view variables
    private String[] mFileList;
    /**
     * Directory last listed by loadFileList; dialog clicks resolve the chosen entry against it to
     * test whether it is a subdirectory.
     */
    private File mPath;
    private String mChosenFile;
    /**
     * Directory the chosen file is read from or deleted in; openFile, deleteFile and the failure
     * dialog reset it to the storage root, and choosing a subdirectory appends a slash and its
     * name.
     */
    private String mParentDir = "/";
    private String mChosenFilePath = null;
    private String mBkgndImagePath = null;
    private String TEXT_CLIP_LABEL = "text_clip";

    /**
     * Ids passed straight to onCreateDialog, which builds and shows the dialog itself.
     */
    private static final int DIALOG_LOAD_FILE = 1000;
    private static final int DIALOG_LOAD_FAILED = 1001;
    private static final int DIALOG_DELETE_FILE = 1002;

    // Save text filedata
    private String filePath;
    /**
     * Filesystem path of the inserted picture, taken from the media store; written into the .info
     * record and the instance state so the picture can be decoded again. Null until a picture is
     * picked or loaded.
     */
    private String picturePath = null;

    // Options menu variables
    private boolean isBold = false;
    private boolean isItalic = false;
    /**
     * True while the picture layer is on top and takes the touches; btnMode toggles it.
     */
    private boolean isEditImage = false;

    // File handling
    private boolean useInternalStorage = false;
    /**
     * Request codes that onActivityResult branches on; FEEDBACK and THANKYOU both end in finish().
     */
    private final int FEEDBACK_ACTIVITY_CREATE = 1;
    private final int PRETEXT_ACTIVITY_CREATE = 2;
    private final int SHARE_ACTIVITY_CREATE = 3;
    private final int RESULT_LOAD_IMAGE = 4;
    private final int THANKYOU_ACTIVITY_CREATE = 5;

    // Cursor position preservation variables
    int textPositionTop, textPositionLeft;
    Spannable spannable;

    CustomKeyboard.OnKeyboardStateChangedListener mKeyboardStateChangeListener;
    CandidateView.OnSelectSuggestedTextListener mSelectSuggestedTextListener;

    /**
     * Character offsets of the last touch-down and drag position in the editor. The style buttons,
     * color picker and size spinner apply their spans between them, in either order, and equal
     * values give an empty range at the caret.
     */
    int cursorStart = 0, cursorEnd = 0;
    /**
     * Text covered by the current drag highlight, or null when nothing is selected; copySelected
     * copies it.
     */
    CharSequence selectedText = null;
    /**
     * Set to true only inside ACTION_MOVE handling; touch down, up and cancel clear it.
     */
    boolean bTextSelected = false;
    /**
     * Color of the BackgroundColorSpan that marks the drag selection; removeHighlight strips every
     * span of that class whatever its color.
     */
    int highlightColor = 0xff6666ff;

    // Ad Provider handling
    private SharedPreferences pref = null;
    private SharedPreferences.Editor editor = null;
    /**
     * Ad mode last read from RemoteConfigChecker at Back or Exit; onActivityResult reuses it for
     * the interstitial after a share.
     */
    private int adProviderSelectMode = AD_SELECT_MODE_AD_PROVIDER_ADMOB;
    private AdView adView;
    public static final int AD_SELECT_MODE_AD_PROVIDER_ADMOB = 0;
    public static final int AD_SELECT_MODE_AD_PROVIDER_FACEBOOK = 1;
    public static final int AD_SELECT_MODE_AD_PROVIDER_ADMOB_FACEBOOK = 3;
    public static AdmobAdProvider admobAds;
    private AdmobAdProvider.OnExitAdDisplayListner mAdmobExitAdDisplayListner = null;
    private FacebookAdProvider fbAds;
    private FacebookAdProvider.OnExitAdDisplayListner mFbExitAdDisplayListner;
    /**
     * Provider tried first next time in alternating mode; saved under SHARED_PREF_KEY_AD_PROVIDER
     * after each attempt and read back in onCreate, so the alternation carries across launches.
     */
    private int interstitialAdProvider = AD_SELECT_MODE_AD_PROVIDER_ADMOB;
    private RemoteConfigChecker remoteCfgChecker;
    private boolean bRateDialogCalled = false;
    /**
     * Chooses between span styling of the selected range (true) and whole-view styling (false); it
     * also enables btnMode and the picture items of the common menu.
     */
    private boolean bRewardedFeaturesOn = true;

    private static final int BMP_WIDTH = 640;
    private static final int BMP_HEIGHT = 480;
    private static final int MY_PERMISSIONS_REQUESTS = 0x7d0;
    private static final String BRIGHTNESS_PREFERENCE_KEY = "brightness";
    private static final String COLOR_PREFERENCE_KEY = "color";

    // Fileprovider needs this authority
    private String fileProviderAuthority = "com.cyrotro.punjabinotepad.provider";

    /**
     * Builds the whole screen: reads preferences, wires the keyboard, suggestion bar, toolbar and
     * menus, loads the dictionary, restores saved state, then starts the ad providers and the
     * remote config check. Several listeners refer to fields assigned further down, which works
     * because they run only on later user events.
     */
    @Override
    @SuppressLint({"NewApi", "ShowToast"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        cursorStart = 0;
        cursorEnd = 0;
        bTextSelected = false;
        selectedText = null;
        fontSelected = "AnmolUni";
        frameLayout = (FrameLayout) findViewById(R.id.frame_layout);

        frameLayout.setBackgroundColor(backgroundColor);
        scrollView = (ScrollView) findViewById(R.id.scroll_view_edittext);
        wrapperLayout = (RelativeLayout) findViewById(R.id.wrapper_layout_edittext);
        getSupportActionBar().show();
        // The editor kept in the field is committed later by the interstitial methods.
        pref = getApplicationContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
        // Caches the don't-show flag in RateActivity's static field, so displayRateDialog can
        // choose between the rating and thank-you screens without reading preferences again.
        RateActivity.bDontShowRateDialog = pref.getBoolean(RateActivity.SHARED_PREF_KEY_DONT_SHOW_RATE_DIALOG, false);

        // Resizes the text area around the custom keyboard: on show it wraps content and sits
        // above the suggestion bar, on hide it fills the space above the ad banner. addRule with
        // ABOVE replaces the previous anchor, so the two callbacks just swap it.
        mKeyboardStateChangeListener = new CustomKeyboard.OnKeyboardStateChangedListener() {
            @Override
            public void OnDisplay(View parent, KeyboardView view) {
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.wrapper_layout_edittext);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                params.addRule(RelativeLayout.ABOVE, candidateView.getId());
                layout.setLayoutParams(params);
                edittext.setCursorVisible(true);
            }

            @Override
            public void OnHide(KeyboardView view) {
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.wrapper_layout_edittext);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                // adView is assigned further down in onCreate, so this relies on it having been
                // found by the time the keyboard is hidden.
                params.addRule(RelativeLayout.ABOVE, adView.getId());
                layout.setLayoutParams(params);
            }
        };

        // Display width and height in pixels, feeding every size calculation below.
        Display display = getWindowManager().getDefaultDisplay();

        MeasuredWidth = display.getWidth();
        MeasuredHeight = display.getHeight();

        // Storage is decided once here: any state other than mounted, including mounted read-only,
        // sends every later save, share, listing and migration to the internal files directory.
        if (!isExternalStorageWritable()) {
            useInternalStorage = true;
        } else {
            useInternalStorage = false;
        }

        edittext = (EditText) findViewById(R.id.edittext);
        edittext.setTextIsSelectable(true);

        edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        imageView = (ImageView) findViewById(R.id.image_view);

        // Pinch detector fed by the picture's touch listener; ScaleListener multiplies scale into
        // the image matrix.
        SGD = new ScaleGestureDetector(this, new ScaleListener());

        // The frame stacks the text scroll view and the picture, and raising the scroll view makes
        // text editing the starting mode.
        frameLayout.bringChildToFront(scrollView);

        // The trie exists even when the database fails to open, so suggestions keep working in
        // memory; dictionaryDB is then null, which learnNewWords checks before writing.
        dictionaryTrie = new StringTrie();
        dictionaryDB = new DictionaryDB(this);
        if (dictionaryDB.open() != true ) {
            dictionaryDB = null;
        } else {
            // Seeding first and reading afterwards means the resource words reach the trie through
            // the database; the entry-count guard keeps readTrieFromDB away from an empty cursor.
            buildStringTrieFromXML();

            if (dictionaryDB.getNoOfEntries() > 0) {
                readTrieFromDB();
            }
        }

        candidateView = (CandidateView) findViewById(R.id.candidate_view);
        // The keyboard receives the trie and the suggestion bar so it can offer candidates while
        // typing; mCustomKeyboard must exist before the focus and touch listeners fire.
        mCustomKeyboard = new CustomKeyboard(this, R.id.keyboardview, edittext, dictionaryTrie, candidateView, mKeyboardStateChangeListener);

        // Tapping a suggestion hands its index back to the keyboard to replace the word being
        // typed, then clears the bar.
        mSelectSuggestedTextListener = new CandidateView.OnSelectSuggestedTextListener() {
            @Override
            public void OnSelectSuggestedText(int position) {
                mCustomKeyboard.setSuggestedWord(position, edittext);
                candidateView.clear();
            }
        };
        candidateView.setSelectSuggestedTextListener(mSelectSuggestedTextListener);

        // Focus on the editor or the suggestion bar shows the custom keyboard, and losing it hides
        // the keyboard.
        setupOnFocusChangeListeners(edittext);
        setupOnFocusChangeListeners(candidateView);

        // btnMode button
        btnMode = (ImageButton) findViewById(R.id.btnMode);
        // Toggles between picture mode (picture on top and focused, caret hidden, so touches drag
        // or pinch it) and text mode (scroll view on top, editor focused).
        btnMode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btnMode.setSelected(!btnMode.isSelected());
                isEditImage = !isEditImage;

                if (isEditImage) {
                    frameLayout.bringChildToFront(imageView);
                    imageView.requestFocus();
                    edittext.setCursorVisible(false);
                } else {
                    frameLayout.bringChildToFront(scrollView);
                    edittext.requestFocus();
                    edittext.setCursorVisible(true);
                }
            }
        });

        // Disabled and half transparent when rewarded features are off, so picture mode cannot be
        // entered.
        btnMode.setEnabled(bRewardedFeaturesOn);
        if (bRewardedFeaturesOn) {
            btnMode.setAlpha(1.0f);
        } else {
            btnMode.setAlpha(0.5f);
        }
        // The system soft keyboard stays hidden; input comes from CustomKeyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Loads the default font now; it is loaded again after restore, since the saved state can
        // name another font.
        fontGurmukhi = Typeface.createFromAsset(getAssets(), "fonts/" + fontSelected + ".ttf");
        edittext.setTypeface(fontGurmukhi);

        edittext.setMovementMethod(new ScrollingMovementMethod());

        edittext.bringToFront();
        edittext.setFocusableInTouchMode(true);
        edittext.setCursorVisible(true);

        frameLayout.bringChildToFront(scrollView);

        Spinner spinner = (Spinner) findViewById(R.id.spinner_font_size);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.font_size_array, R.layout.font_spinner);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // A Spinner reports a selection once when its adapter is attached; this flag swallows
            // that first call, so opening the screen does not apply the first listed size to the
            // text.
            boolean bFirstTime = true;
            
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                // An item was selected. You can retrieve the selected item using
                // parent.getItemAtPosition(pos)
                if (bFirstTime == true) {
                    bFirstTime = false;
                } else {
                    // Array entries must be plain integers such as "20"; EditText.setTextSize
                    // reads the number as sp and AbsoluteSizeSpan(size, true) as dip.
                    textSize = Integer.parseInt(parent.getItemAtPosition(pos).toString());

                    if (bRewardedFeaturesOn != true) {
                        edittext.setTextSize(textSize);
                    } else {
                        // Applies to the last touched range; when cursorStart equals cursorEnd the
                        // empty inclusive span sizes text typed at that point.
                        setTextSize(textSize, cursorStart, cursorEnd);
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });

        final ImageButton colorPickerButton = (ImageButton) findViewById(R.id.btn_color_picker);
        colorPickerButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                ColorPickerDialog colorPickerDialog;

                // Marks the result as a text color for colorChanged; the background button sets
                // BACKGROUND instead.
                currentPicker = ColorPicker.TEXT;

                // Both pickers start from the last color chosen in either, which colorChanged
                // stores in the default preferences; white before any pick.
                int initialColor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getInt(COLOR_PREFERENCE_KEY, Color.WHITE);

                // Passes 90% of the display width and a tenth of its height in portrait, a fifth
                // in landscape; for a 1080 x 1920 portrait display that is 972 and 192.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    colorPickerDialog = new ColorPickerDialog(MainActivity.this, MainActivity.this, initialColor,
                            MeasuredWidth * 9 / 10, MeasuredHeight / 10);
                    colorPickerDialog.show();
                } else {
                    colorPickerDialog = new ColorPickerDialog(MainActivity.this, MainActivity.this, initialColor,
                            MeasuredWidth * 9 / 10, MeasuredHeight / 5);
                    colorPickerDialog.show();
                }
            }

        });

        final ImageButton bkgndColorButton = (ImageButton) findViewById(R.id.btn_bkgnd_color);
        bkgndColorButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                ColorPickerDialog colorPickerDialog;

                currentPicker = ColorPicker.BACKGROUND;

                int initialColor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getInt(COLOR_PREFERENCE_KEY, Color.WHITE);

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    colorPickerDialog = new ColorPickerDialog(MainActivity.this, MainActivity.this, initialColor,
                            MeasuredWidth * 9 / 10, MeasuredHeight / 10);
                    colorPickerDialog.show();
                } else {
                    colorPickerDialog = new ColorPickerDialog(MainActivity.this, MainActivity.this, initialColor,
                            MeasuredWidth * 9 / 10, MeasuredHeight / 5);
                    colorPickerDialog.show();
                }
            }

        });

        ImageButton boldButton = (ImageButton) findViewById(R.id.btn_bold);
        boldButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The flag flips first, so the branches see the new state; in whole-view mode the
                // typeface combines both flags, e.g. turning bold on while italic is on gives
                // BOLD_ITALIC.
                isBold = !isBold;

                if (bRewardedFeaturesOn != true) {
                    if (isItalic && isBold) {
                        edittext.setTypeface(fontGurmukhi, Typeface.BOLD_ITALIC);
                    } else if (isBold == true && isItalic == false) {
                        edittext.setTypeface(fontGurmukhi, Typeface.BOLD);
                    } else if (isItalic == true && isBold == false) {
                        edittext.setTypeface(fontGurmukhi, Typeface.ITALIC);
                    } else {
                        edittext.setTypeface(fontGurmukhi, Typeface.NORMAL);
                    }
                } else {
                    // Span mode only adds or removes BOLD spans on the range and leaves italic
                    // spans there alone.
                    setBold(isBold, cursorStart, cursorEnd);
                }
            }
        });

        ImageButton italicButton = (ImageButton) findViewById(R.id.btn_italic);
        italicButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                isItalic = !isItalic;

                if (bRewardedFeaturesOn != true) {
                    if (isItalic && isBold) {
                        edittext.setTypeface(fontGurmukhi, Typeface.BOLD_ITALIC);
                    } else if (isBold == true && isItalic == false) {
                        edittext.setTypeface(fontGurmukhi, Typeface.BOLD);
                    } else if (isItalic == true && isBold == false) {
                        edittext.setTypeface(fontGurmukhi, Typeface.ITALIC);
                    } else {
                        edittext.setTypeface(fontGurmukhi, Typeface.NORMAL);
                    }
                } else {
                    setItalic(isItalic, cursorStart, cursorEnd);
                }
            }
        });

        // Share options
        btnShare = (ImageButton) findViewById(R.id.btnShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onClick(View v) {
                // A new popup is built on each tap, so the API check that disables the PDF item
                // below API 19 runs every time.
                PopupMenu popup = new PopupMenu(MainActivity.this, btnShare);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.popup_menu_share, popup.getMenu());

                // Disable save as pdf option on older device running API < 19
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    popup.getMenu().findItem(R.id.as_pdf_menu).setEnabled(false);
                }
                frameLayout.bringChildToFront(edittext);

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.as_text_menu: {
                                shareText();
                                break;
                            }
                            case R.id.as_image_menu: {
                                shareImage();
                                break;
                            }
                            case R.id.as_pdf_menu: {
                                // Exports under the fixed name shared_doc with bShare true, so the
                                // finished PDF is offered in a share chooser once the delayed
                                // export completes.
                                saveCanvasToPdf("shared_doc", true);
                                break;
                            }
                        }
                        return true;
                    }
                });

                popup.show(); //showing popup menu
            }
        });

        // Common options
        btnCommon = (ImageButton) findViewById(R.id.btnCommon);
        btnCommon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(MainActivity.this, btnCommon);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.popup_menu_common, popup.getMenu());

                // Picture loading and removal are offered only while rewarded features are on.
                if (bRewardedFeaturesOn != true) {
                    popup.getMenu().findItem(R.id.image_file_menu).setEnabled(false);
                    popup.getMenu().findItem(R.id.delete_image_menu).setEnabled(false);
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.image_file_menu: {
                                loadImage();
                                break;
                            }
                            case R.id.open_file_menu: {
                                openFile();
                                break;
                            }
                            case R.id.new_file_menu: {
                                newFile();
                                break;
                            }
                            case R.id.copy_selected_menu: {
                                copySelected();
                                break;
                            }
                            case R.id.copy_all_menu: {
                                copyAll();
                                break;
                            }
                            case R.id.paste_menu: {
                                paste();
                                break;
                            }
                            case R.id.save_file_menu: {
                                saveFile();
                                break;
                            }
                            case R.id.delete_file_menu: {
                                deleteFile();
                                break;
                            }
                            case R.id.delete_image_menu: {
                                deleteImage();
                                break;
                            }
                        }
                        return true;
                    }
                });
                popup.show(); //showing popup menu
            }
        });

        // Walks the whole view tree from the root layout and gives each view a touch listener
        // chosen by its type.
        setupOnTouchListeners(findViewById(R.id.parent_layout));

        // Toolbar widths are fractions of the display width: the spinner a sixth, color and style
        // buttons an eighth, the other buttons a ninth; on a 1080-pixel display that is 180, 135
        // and 120 pixels.
        ViewGroup.LayoutParams pr = spinner.getLayoutParams();
        pr.width = MeasuredWidth / 6;
        spinner.setLayoutParams(pr);

        ViewGroup.LayoutParams fc = colorPickerButton.getLayoutParams();
        fc.width = MeasuredWidth / 8;
        colorPickerButton.setLayoutParams(fc);

        ViewGroup.LayoutParams bc = bkgndColorButton.getLayoutParams();
        bc.width = MeasuredWidth / 8;
        bkgndColorButton.setLayoutParams(bc);

        ViewGroup.LayoutParams bb = boldButton.getLayoutParams();
        bb.width = MeasuredWidth / 8;
        boldButton.setLayoutParams(bb);

        ViewGroup.LayoutParams ib = italicButton.getLayoutParams();
        ib.width = MeasuredWidth / 8;
        italicButton.setLayoutParams(ib);

        ViewGroup.LayoutParams sb = btnShare.getLayoutParams();
        sb.width = MeasuredWidth / 9;
        btnShare.setLayoutParams(sb);

        ViewGroup.LayoutParams mb = btnMode.getLayoutParams();
        mb.width = MeasuredWidth / 9;
        btnMode.setLayoutParams(mb);

        ViewGroup.LayoutParams cmnb = btnCommon.getLayoutParams();
        cmnb.width = MeasuredWidth / 9;
        btnCommon.setLayoutParams(cmnb);

        // Request all the necessary permissions required by the application
        requestPermissions();

        // Restore the activity state
        if (savedInstanceState != null) {
            // Restores what onSaveInstanceState wrote; the text color read falls back to the
            // current value when the key is absent.
            textColor = savedInstanceState.getInt("text_color", textColor);
            backgroundColor = savedInstanceState.getInt("background_color", backgroundColor);
            textSize = savedInstanceState.getInt("text_size", textSize);
            fontSelected = savedInstanceState.getString("font");
            isBold = savedInstanceState.getBoolean("is_bold");
            isItalic = savedInstanceState.getBoolean("is_italic");

            // Deprecated method. requires API 24 or higher
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Text round-trips as HTML so its spans (colors, sizes, bold, italic) survive
                // recreation.
                edittext.setText(Html.fromHtml(savedInstanceState.getString("text"), Html.FROM_HTML_MODE_LEGACY));
            } else {
                edittext.setText(Html.fromHtml(savedInstanceState.getString("text")));
            }

            // The picture is decoded again from its file path rather than kept in the Bundle; if
            // the file is gone the view gets bmpInsert as it stands.
            picturePath = savedInstanceState.getString("image_path");
            if (picturePath != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                File file = new File(picturePath);
                if (file.exists()) {
                    bmpInsert = BitmapFactory.decodeFile(file.getAbsolutePath());

                    if (bmpInsert != null) {
                        imageView.setImageBitmap(bmpInsert);
                    }
                }

                imageView.setImageBitmap(bmpInsert);
            }
            // Reapplies the pinch zoom through the matrix and the dragged position through the
            // view's x and y.
            scale = savedInstanceState.getFloat("image_scale");
            matrix.setScale(scale, scale);
            imageView.setImageMatrix(matrix);
            imageView.setX(savedInstanceState.getFloat("image_x"));
            imageView.setY(savedInstanceState.getFloat("image_y"));
        }

        // Loaded again because the restore may have changed fontSelected.
        fontGurmukhi = Typeface.createFromAsset(getAssets(), "fonts/" + fontSelected + ".ttf");
        edittext.setTypeface(fontGurmukhi);
        frameLayout.setBackgroundColor(backgroundColor);
        
        // Renames legacy .txt documents to .bnp before the user can open the file list.
        migrateLegacyFiles();

        adView = (AdView) findViewById(R.id.ad_view);
        // Both exit-ad listeners end the same way: once an exit ad has been displayed, the rating
        // or thank-you screen follows.
        mAdmobExitAdDisplayListner = new AdmobAdProvider.OnExitAdDisplayListner() {
            @Override
            public void OnExitAdDisplayed() {
                displayRateDialog();
            }
        };

        mFbExitAdDisplayListner = new FacebookAdProvider.OnExitAdDisplayListner(){
            @Override
            public void OnExitAdDisplayed() {
                displayRateDialog();
            }
        };

        admobAds = new AdmobAdProvider(this, MainActivity.this, R.id.ad_view, mAdmobExitAdDisplayListner);

        fbAds = new FacebookAdProvider(this, mFbExitAdDisplayListner);

        // Restores the alternating provider so displayInterstitial continues where the previous
        // run stopped.
        interstitialAdProvider = this.pref.getInt(MainActivity.SHARED_PREF_KEY_AD_PROVIDER, MainActivity.AD_SELECT_MODE_AD_PROVIDER_ADMOB);

        remoteCfgChecker = new RemoteConfigChecker(this);
        // Starts the remote config check; Back and Exit later read the ad mode from it.
        remoteCfgChecker.checkForUpdates(true);
    }

    /**
     * Lists parentPath into mFileList, keeping entries whose name contains FTYPE anywhere (".bnp"
     * matches both notes.bnp and my.bnp.bak) plus all subdirectories. A missing directory yields
     * an empty array, which onCreateDialog reports through the failure dialog. mPath keeps the
     * listed directory for resolving the user's choice.
     */
    private void loadFileList(String parentPath, final String FTYPE) {
        mPath = new File(parentPath);
        if (!mPath.exists()) {
            mFileList = new String[0];
            Log.e(LOGTAG, "loadFileList: Parent directory path doesn't exist");
            return;
        } else {
            FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File dir, String filename) {
                    File file = new File(dir, filename);
                    return filename.contains(FTYPE) || file.isDirectory();
                }
            };
            mFileList = mPath.list(filter);
        }
    }

    /**
     * Builds and at once shows the requested dialog through builder.show() at the end, so callers
     * invoke it directly and each call creates a fresh dialog. The load and delete cases list
     * mFileList and descend into a chosen subdirectory by reloading the list and calling this
     * method again; failures open the separate failure dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (id) {
            case DIALOG_LOAD_FILE:
                builder.setTitle("Choose your file");
                if (mFileList == null) {
                    Log.e(LOGTAG, "Showing file picker before loading the file list");
                    dialog = builder.create();

                    if (!useInternalStorage) {
                        mParentDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString();
                    } else {
                        mParentDir = getFilesDir().toString();
                    }
                    return dialog;
                }
                // An empty list opens the failure dialog, and the empty chooser is still built and
                // shown after it.
                if (mFileList.length == 0) {
                    Log.e(LOGTAG, "Filelist is empty");
                    onCreateDialog(DIALOG_LOAD_FAILED); // if no files
                }

                builder.setItems(mFileList, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mChosenFile = mFileList[which];

                        File sel = new File(mPath, mChosenFile);
                        if (sel.isDirectory()) {
                            mParentDir += "/" + mChosenFile;
                            loadFileList(mParentDir, ".bnp");
                            onCreateDialog(DIALOG_LOAD_FILE);
                        } else {
                            // Styling lives in a sibling .info file with the same base name, e.g.
                            // notes.bnp pairs with notes.info; it is read and applied before the
                            // HTML body.
                            String infoFile = mChosenFile.replace(".bnp", ".info");

                            File info = new File(mParentDir, infoFile);
                            StringBuilder contents = new StringBuilder();
                            try {
                                BufferedReader input = new BufferedReader(new FileReader(info));
                                String line;
                                while ((line = input.readLine()) != null) {
                                    contents.append(line).append('\n');
                                }
                                input.close();

                                // Fields come in the order saveAsTextFile writes them: font, size,
                                // text color, background color, italic, bold, picture path, scale,
                                // x, y. Colors are signed ints, e.g. opaque black is -16777216 and
                                // opaque white -1.
                                String[] info_split = contents.toString().split("_");

                                fontGurmukhi = Typeface.createFromAsset(getAssets(), "fonts/" + info_split[0] + ".ttf");
                                textSize = Integer.parseInt(info_split[1]);
                                textColor = Integer.parseInt(info_split[2]);
                                backgroundColor = Integer.parseInt(info_split[3]);

                                edittext.setTypeface(fontGurmukhi);
                                frameLayout.setBackgroundColor(backgroundColor);

                                // Picture fields are applied only to records with more than seven
                                // fields. A record saved without a picture holds the text null as
                                // its path, which decodes to no bitmap and clears the view; the
                                // newline the read loop appends ends up on the last field, and
                                // Float.parseFloat ignores it as whitespace. The path may hold
                                // underscores, so scale, x and y are taken from the end.
                                int n = info_split.length;
                                if (n > 7) {
                                    picturePath = TextUtils.join("_", Arrays.copyOfRange(info_split, 6, n - 3));
                                    if (picturePath != null) {
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                                        Bitmap bm = BitmapFactory.decodeFile(picturePath, options);
                                        imageView.setImageBitmap(bm);
                                    }
                                    scale = Float.parseFloat(info_split[n - 3]);
                                    matrix.setScale(scale, scale);
                                    imageView.setImageMatrix(matrix);
                                    imageView.setX(Float.parseFloat(info_split[n - 2]));
                                    imageView.setY(Float.parseFloat(info_split[n - 1]));
                                }
                            } catch (IOException e) {
                                onCreateDialog(DIALOG_LOAD_FAILED); //toast if failed
                            }

                            // The body is HTML from Html.toHtml, so parsing it back restores the
                            // styling spans.
                            File file = new File(mParentDir, mChosenFile);
                            contents = new StringBuilder();

                            try {
                                BufferedReader input = new BufferedReader(new FileReader(file));
                                String line = null;
                                while ((line = input.readLine()) != null) {
                                    contents.append(line).append('\n');
                                }
                                input.close();
                                String html_text = contents.toString();
                                Spanned spanned_text = null;

                                // Deprecated method. requires API 24 or higher
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                    spanned_text = Html.fromHtml(html_text, Html.FROM_HTML_MODE_LEGACY);
                                } else {
                                    spanned_text = Html.fromHtml(html_text);
                                }

                                edittext.setText(spanned_text);
                            } catch (IOException e) {
                                onCreateDialog(DIALOG_LOAD_FAILED);
                            }
                        }
                    }
                });
                break;
            case DIALOG_LOAD_FAILED:
                // Resets mParentDir to the storage root so the next open or delete starts from the
                // top after a failure.
                if (!useInternalStorage) {
                    mParentDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString();
                } else {
                    mParentDir = getFilesDir().toString();
                }
                // Message-only dialog whose OK button does nothing beyond closing it.
                builder.setMessage("Failed to open file ")
                        .setCancelable(false)
                        .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                            }
                        });
                break;
            case DIALOG_DELETE_FILE:
                builder.setTitle("Choose your file to delete");
                if (mFileList == null) {
                    Log.e(LOGTAG, "Showing file picker before loading the file list");
                    dialog = builder.create();

                    if (!useInternalStorage) {
                        mParentDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString();
                    } else {
                        mParentDir = getFilesDir().toString();
                    }
                    return dialog;
                }

                if (mFileList.length == 0) {
                    Log.e(LOGTAG, "Filelist is empty");
                    onCreateDialog(DIALOG_LOAD_FAILED); // if no files
                }

                builder.setItems(mFileList, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mChosenFile = mFileList[which];

                        // A directory choice descends and reopens the delete chooser; a file
                        // choice deletes both the .bnp and its .info, and each failed delete opens
                        // the failure dialog.
                        File sel = new File(mPath, mChosenFile);
                        if (sel.isDirectory()) {
                            mParentDir += "/" + mChosenFile;
                            loadFileList(mParentDir, ".bnp");
                            onCreateDialog(DIALOG_DELETE_FILE);
                        } else {
                            File file = new File(mParentDir, mChosenFile);

                            if (file.delete() != true) {
                                onCreateDialog(DIALOG_LOAD_FAILED);
                            }
                            String infoFile = mChosenFile.replace(".bnp", ".info");
                            File info = new File(mParentDir, infoFile);
                            if (info.delete() != true) {
                                onCreateDialog(DIALOG_LOAD_FAILED); //toast if failed
                            }
                        }
                    }
                });
            default:
                break;
        }

        dialog = builder.show();
        return dialog;
    }

    /**
     * Back first closes the custom keyboard; only when it is already hidden does the exit flow
     * start. If no exit interstitial could be shown, the rating or thank-you screen opens right
     * away; otherwise the exit-ad listener opens it.
     */
    @Override
    public void onBackPressed() {
        if (mCustomKeyboard.isCustomKeyboardVisible()) {
            mCustomKeyboard.hideCustomKeyboard();
        } else {
            adProviderSelectMode = remoteCfgChecker.getAdProviderMode();
            if (displayExitInterstitial(adProviderSelectMode) != true) {
                displayRateDialog();
            }
        }
    }

    /**
     * Stores the picked color as the shared starting color with a synchronous commit, then applies
     * it to the text (as a span over the selected range in span mode) or to the frame background.
     * The background is one value for the whole document, never a span.
     */
    @Override
    public void colorChanged(int color) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(COLOR_PREFERENCE_KEY, color).commit();
        switch (currentPicker) {
            case TEXT:
                textColor = color;

                if (bRewardedFeaturesOn != true) {
                    edittext.setTextColor(textColor);
                } else {
                    setTextColor(textColor, cursorStart, cursorEnd);
                }
                break;

            case BACKGROUND:
                backgroundColor = color;
                frameLayout.setBackgroundColor(backgroundColor);
                break;
        }
    }

    /**
     * Captures the canvas as shared_image.jpg and wraps it in an image/jpeg ACTION_SEND intent,
     * returning null when the capture fails. The URI mirrors saveCanvasToImage: on API 24 and
     * later a FileProvider content URI for the images or external_images subfolder, below that a
     * file URI in the internal directory or the external Pictures directory.
     */
    private Intent prepareShareIntent() {
        Intent intent;
        File savedImg;

        if (saveCanvasToImage("shared_image") != true) {
            Log.v(LOGTAG, "Can't convert canvas to image: shared_image");
            intent = null;
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

            Uri contentUri = null;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (useInternalStorage == true) {
                    File folder = new File(getFilesDir(), "images");
                    savedImg = new File(folder, "shared_image.jpg");
                } else {
                    File folder = new File(getFilesDir(), "external_images");
                    savedImg = new File(folder, "shared_image.jpg");
                }
                contentUri = FileProvider.getUriForFile(this, fileProviderAuthority, savedImg);
            } else {
                if (useInternalStorage == true) {
                    savedImg = new File(getFilesDir(), "shared_image.jpg");
                    contentUri = Uri.fromFile(savedImg);
                } else {
                    savedImg = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "shared_image.jpg");
                    contentUri = Uri.fromFile(savedImg);
                }
            }
            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
        }

        return intent;
    }

    /**
     * Mounted means readable and writable; onCreate switches to internal storage when this returns
     * false.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Also accepts media mounted read-only.
     */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Snapshots wrapperLayout into a JPEG at quality 100 named fileName.jpg, returning false when
     * no drawing cache could be built or writing failed. The caret is hidden during the capture so
     * it does not appear in the image, and it is shown again on every path. The folder choice
     * follows the same API and storage split that the share methods use to build their URIs, so
     * the two must stay in step.
     */
    @SuppressLint("NewApi")
    boolean saveCanvasToImage(final String fileName) {

        //Hide the cursor
        edittext.setCursorVisible(false);

        wrapperLayout.setDrawingCacheEnabled(true);
        wrapperLayout.buildDrawingCache(true);

        if (wrapperLayout.getDrawingCache() == null) {
            wrapperLayout.setDrawingCacheEnabled(false);
            edittext.setCursorVisible(true);
            return false;
        }

        // Copies the cached bitmap so the copy outlives the cache, which is switched off on the
        // next line.
        Bitmap b = Bitmap.createBitmap(wrapperLayout.getDrawingCache());

        //Show the cursor
        wrapperLayout.setDrawingCacheEnabled(false);
        edittext.setCursorVisible(true);

        try {
            //save the bitmap
            FileOutputStream fOut = null;
            File savedImg = null;
            // On API 24 and later both choices stay inside getFilesDir, and only the subfolder
            // name depends on useInternalStorage; these files are later handed out through
            // FileProvider.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (useInternalStorage == true) {
                    File folder = new File(getFilesDir(), "images");
                    if (!folder.exists()){
                        folder.mkdir();
                    }
                    savedImg = new File(folder, fileName + ".jpg");
                } else {
                    File folder = new File(getFilesDir(), "external_images");
                    if (!folder.exists()){
                        folder.mkdir();
                    }
                    savedImg = new File(folder, fileName + ".jpg");
                }
            } else {
                if (useInternalStorage == false) {
                    // Using external storage
                    savedImg = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName + ".jpg");
                } else {
                    //Using internal storage
                    savedImg = new File(getFilesDir(), fileName + ".jpg");
                }
            }
            fOut = new FileOutputStream(savedImg);
            Canvas c = new Canvas(b);
            c.drawBitmap(b, 0, 0, null);

            b.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

            fOut.flush();
            fOut.close();

            return true;
        } catch (Exception e) {
            // Any failure, such as a missing external directory or an I/O error, shows an error
            // dialog and returns false, so the share callers skip sharing.
            e.printStackTrace();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("External Storage Error");
            String errStr = "";

            if (useInternalStorage == true) {
                errStr = "Failed to write to internal storage";
            } else {
                errStr = "Failed to write to external storage";
            }

            builder.setMessage(errStr)
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();

            return false;
        }
    }

    /**
     * Lays the text out for US Letter pages, then after a 500 ms delay renders each page into a
     * PrintedPdfDocument, restores the editor and, when bShare is set, offers the file in a share
     * chooser. It returns true as soon as the delayed work is scheduled, so success only means the
     * output file could be opened; writing and closing happen later on the main thread inside the
     * Runnable.
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    boolean saveCanvasToPdf(final String fileName, final boolean bShare) {

        //Hide the cursor
        edittext.setCursorVisible(false);

        edittext.setDrawingCacheEnabled(true);
        edittext.buildDrawingCache(true);

        try {
            File savedPdf = null;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (useInternalStorage == true) {
                    File folder = new File(getFilesDir(), "pdf");
                    if (!folder.exists()){
                        folder.mkdir();
                    }
                    savedPdf = new File(folder, fileName + ".pdf");
                } else {
                    File folder = new File(getFilesDir(), "external_pdf");
                    if (!folder.exists()){
                        folder.mkdir();
                    }
                    savedPdf = new File(folder, fileName + ".pdf");
                }
            } else {
                if (useInternalStorage == false) {
                    // Using external storage
                    savedPdf = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), fileName + ".pdf");
                } else {
                    //Using internal storage
                    savedPdf = new File(getFilesDir(), fileName + ".pdf");
                }
            }
            // Opened before the delay so that file-creation errors land in the catch below; the
            // Runnable closes it.
            final FileOutputStream fOut = new FileOutputStream(savedPdf);

            // Letter paper with 750-mil margins on every side, i.e. three quarters of an inch.
            PrintAttributes attributes = new PrintAttributes.Builder()
		            .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
		            .setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
		            .setResolution(new PrintAttributes.Resolution("zooey", "print service", 300, 300))
		            .setMinMargins(new PrintAttributes.Margins(750, 750, 750, 750))
		            .build();

            PrintedPdfDocument pdfDoc = new PrintedPdfDocument(this, attributes);
            // Mils are thousandths of an inch and PDF points are 1/72 inch, so mils * 72 / 1000
            // converts: 8500 x 11000 mils gives a 612 x 792 page, and removing 1500 mils from each
            // dimension leaves 504 x 684 of content.
            int pageHeight = attributes.getMediaSize().getHeightMils() * 72 / 1000;
            int pageWidth = attributes.getMediaSize().getWidthMils() * 72 / 1000;
            int pageHeightContent = (attributes.getMediaSize().getHeightMils() - attributes.getMinMargins().getTopMils() -
		            attributes.getMinMargins().getBottomMils()) * 72 / 1000;
            int pageWidthContent = (attributes.getMediaSize().getWidthMils() - attributes.getMinMargins().getLeftMils()
		            - attributes.getMinMargins().getRightMils()) * 72 / 1000;
            // Original pixel text size, kept for the restore at the end of the Runnable.
            float originalTextSize = edittext.getTextSize();
            // Rescales the font so text that filled the editor's width fills the 504-point content
            // width; it reads the current layout, so it must run before the width change below.
            adjustTextToWidth(edittext, pageWidthContent);

            Editable allText = edittext.getText();

	        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) edittext.getLayoutParams();
            marginParams.width = pageWidthContent;
	        edittext.setLayoutParams(marginParams);
            // Narrowing the editor to the content width rewraps the lines; the text is set again
            // and invalidated so a fresh layout exists before the delayed rendering reads line
            // counts.
            edittext.setWidth(pageWidthContent);
            edittext.setText(allText);
            edittext.invalidate();
	        // The delay gives the view a layout pass with the new width and size before pages are
	        // measured.
	        Handler handler = new Handler();
	        //wait for 500ms(0.5s) before pdf is generated, allowing view to get laid out again with new changes.
	        handler.postDelayed(new Runnable() {
		        @Override
		        public void run() {
			        int height = imageView.getHeight();
			        int width = imageView.getWidth();
			        float x = imageView.getX();
			        float y = imageView.getY();

			        int scrollYpos = scrollView.getScrollY();

			        // Whole lines per page by integer division, e.g. 684 / 40 = 17.
			        int linesPerPage = pageHeightContent / edittext.getLineHeight();

			        // Page texts are cut from the current layout before the loop starts replacing
			        // the editor's text page by page; there is one page for each of them, e.g. 30
			        // lines at 17 a page give 2 pages.
			        List<CharSequence> pageTexts = getPageContents(edittext, linesPerPage);
			        int pageCount = pageTexts.size();
			        // Holds the full text so it can be put back after the editor has shown single
			        // pages.
			        Editable restoreText = edittext.getText();

			        for (int i = 0; i < pageCount; i++) {
				        // Each page has the full point size with a 54-point content rect, which
				        // equals the 750-mil margins.
				        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1)
						        .setContentRect(new Rect(54, 54, pageWidth - 54, pageHeight - 54)).create();

				        PdfDocument.Page page = pdfDoc.startPage(pageInfo);

				        // The editor doubles as the renderer: it takes one page's text and draws
				        // itself onto that page's canvas.
				        edittext.setText(pageTexts.get(i));

				        // The picture is drawn only on the page whose content band holds its top
				        // edge, scroll offset included; e.g. with scrollY 0 and y 900 the band 684
				        // to 1368 selects page 1, and the picture moves to 216 on it.
				        if ((scrollYpos + y >= i * pageHeightContent)
						        && (scrollYpos + y < (i + 1) * pageHeightContent)) {

					        imageView.setY(scrollYpos + y - i * pageHeightContent);

					        // Rescales the picture by the content width over the view's width,
					        // times the user's zoom; scale itself is put back into the matrix
					        // after the loop.
					        float mod = (scale * pageWidthContent) / imageView.getWidth();
					        matrix.setScale(mod, mod);
					        imageView.setImageMatrix(matrix);

					        Canvas canvas = page.getCanvas();
					        // The background is painted first on every page, before the picture
					        // and text are drawn over it.
					        canvas.drawColor(backgroundColor);

					        // Translates to the picture's position so its draw lands where it
					        // sits, then restores so the text draws from the page origin.
					        canvas.save();
					        canvas.translate(imageView.getX(), imageView.getY());
					        imageView.draw(canvas);
					        canvas.restore();

					        edittext.draw(page.getCanvas());
				        } else {
					        page.getCanvas().drawColor(backgroundColor);
					        edittext.draw(page.getCanvas());
				        }

				        pdfDoc.finishPage(page);
			        }

			        // Puts the editor back to full size with the full text and its original pixel
			        // text size, and returns the picture to its own scale and y.
			        ViewGroup.MarginLayoutParams restoreParams = (ViewGroup.MarginLayoutParams) edittext.getLayoutParams();
			        restoreParams.width = ViewGroup.MarginLayoutParams.MATCH_PARENT;
			        restoreParams.height = ViewGroup.MarginLayoutParams.MATCH_PARENT;
			        edittext.setLayoutParams(restoreParams);
			        edittext.setText(restoreText);
			        edittext.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
			        edittext.invalidate();

			        matrix.setScale(scale, scale);
			        imageView.setImageMatrix(matrix);
			        imageView.setY(y);
			        imageView.invalidate();

			        boolean bWritten = true;
			        try {
				        // The document is written only after every page is finished, and is closed
				        // before the stream.
				        pdfDoc.writeTo(fOut);
			        } catch (IOException e) {
				        e.printStackTrace();
				        bWritten = false;
			        }
			        // close the document
			        pdfDoc.close();
			        try {
				        fOut.flush();
				        fOut.close();
			        } catch (IOException e) {
				        e.printStackTrace();
			        }

			        // The share URI is rebuilt with the same folder rules that chose where the
			        // file was created. A document that failed to write is not offered.
			        if (bShare == true && bWritten) {
				        Intent intent = new Intent(Intent.ACTION_SEND);
				        intent.setType("application/pdf");
				        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
				        Uri contentUri = null;

				        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					        if (useInternalStorage == true) {
						        File savedFile = new File(getFilesDir(), "pdf");
						        savedFile = new File(savedFile, fileName + ".pdf");
						        contentUri = FileProvider.getUriForFile(MainActivity.this, fileProviderAuthority, savedFile);
					        } else {
						        File savedFile = new File(getFilesDir(), "external_pdf");
						        savedFile = new File(savedFile, fileName + ".pdf");
						        contentUri = FileProvider.getUriForFile(MainActivity.this, fileProviderAuthority, savedFile);
					        }
				        } else {
					        if (useInternalStorage == true) {
						        File savedFile = new File(getFilesDir(), fileName + ".pdf");
						        contentUri = Uri.fromFile(savedFile);
					        } else {
						        File savedFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), fileName + ".pdf");
						        contentUri = Uri.fromFile(savedFile);
					        }
				        }

				        intent.putExtra(Intent.EXTRA_STREAM, contentUri);
				        intent.putExtra(Intent.EXTRA_SUBJECT, "Sharing File (pdf)");
				        // Returning from the chooser reaches onActivityResult with
				        // SHARE_ACTIVITY_CREATE, which tries to show an interstitial.
				        startActivityForResult(Intent.createChooser(intent, "Share"), SHARE_ACTIVITY_CREATE);
			        }
		        }
	        }, 500);

            return true;
        } catch (Exception e) {
            // A failure opening the output or setting up the export shows the storage error dialog
            // and returns false; nothing is scheduled in that case.
            e.printStackTrace();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("External Storage Error");

            String errStr = "";
            if (useInternalStorage == true) {
                errStr = "Failed to write to internal storage";
            } else {
                errStr = "Failed to write to external storage";
            }

            builder.setMessage(errStr)
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
            return false;
        }
    }

    // Method to divide the EditText content into pages to fit within the specified height
    public List<CharSequence> getPageContents(TextView textView, int linesPerPage) {
        // Splits the laid-out text into consecutive slices of linesPerPage lines, each ending at
        // the last character of its final line; e.g. 25 lines at 10 per page give 3 slices ending
        // at getLineEnd(9), getLineEnd(19) and getLineEnd(24). Returns an empty list when the view
        // has no layout yet; linesPerPage must be positive.
        List<CharSequence> pageContents = new ArrayList<>();
        Layout layout = textView.getLayout();

        if (layout != null) {
            int lineCount = layout.getLineCount();
            int totalPages = (int) Math.ceil((float) lineCount / linesPerPage);
            CharSequence fullText = layout.getText();
            int start = 0;

            for (int i = 0; i < totalPages; i++) {
                int end = (i + 1) * linesPerPage - 1;
                if (end < lineCount) {
                    end = layout.getLineEnd(end);
                } else {
                    end = layout.getLineEnd(lineCount - 1);
                }
                CharSequence pageText = fullText.subSequence(start, end);
                pageContents.add(pageText);
                start = end;
            }
        }

        return pageContents;
    }

    // Method to adjust the text size to fit within the specified width
    public void adjustTextToWidth(EditText editText, int width) {
        // Scales the pixel text size by the target width over the current layout width, e.g. 48 px
        // with a 1008-pixel layout and a 504 target becomes 24 px. The view must already be laid
        // out, since getLayout is null before that.
        float textSize = editText.getTextSize();
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * width / editText.getLayout().getWidth());
    }

    /**
     * Writes the document as two files with one base name: fileName.bnp holds the text as HTML,
     * fileName.info one underscore-separated line of styling that the open dialog splits apart
     * again. Returns false and logs on any failure; a failure after the .bnp is written leaves
     * that file in place.
     */
    boolean saveAsTextFile(final String fileName) {
        File file;
        File file1;
        FileOutputStream outputStream;
        FileOutputStream outputStream1;
        OutputStreamWriter outputWriter;
        OutputStreamWriter outputWriter1;

        try {
            if (useInternalStorage == false) {
                file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName + ".bnp");
                file1 = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName + ".info");
            } else {
                file = new File(getFilesDir(), fileName + ".bnp");
                file1 = new File(getFilesDir(), fileName + ".info");
            }

            outputStream = new FileOutputStream(file);
            outputStream1 = new FileOutputStream(file1);

            outputWriter = new OutputStreamWriter(outputStream);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                outputWriter.append(Html.toHtml(edittext.getText(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                outputWriter.append(Html.toHtml(edittext.getText()));
            }
            outputWriter.close();
            outputStream.flush();
            outputStream.close();

            // Example record for defaults with no picture:
            // AnmolUni_16_-16777216_-1_normal_normal_null_1.0_0.0_0.0, the null path written as
            // the text null. Only the picture path may contain underscores.
            String info = fontSelected + "_" + textSize + "_" + textColor + "_" + backgroundColor + "_";
            String weight;

            if (isItalic == true) {
                weight = "italic";
                info += weight + "_";
            } else {
                weight = "normal";
                info += weight + "_";
            }

            if (isBold == true) {
                weight = "bold";
                info += weight + "_";
            } else {
                weight = "normal";
                info += weight + "_";
            }

            info += picturePath + "_";

            info += scale + "_";

            info += imageView.getX() + "_";

            info += imageView.getY();

            outputWriter1 = new OutputStreamWriter(outputStream1);
            outputWriter1.append(info);
            outputWriter1.close();
            outputStream1.flush();
            outputStream1.close();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LOGTAG, "Error writing " + fileName, e);
        }

        return false;
    }

    /**
     * Sends the plain text to a messaging app: on API 14 and later through ACTION_SEND with an
     * sms: URI, on older devices through the mms-sms view intent with the text in sms_body.
     */
    void shareTextViaSms() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setData(Uri.parse("sms:"));
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, edittext.getText());
            startActivity(sendIntent);
        } else {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setType("vnd.android-dir/mms-sms");
            smsIntent.putExtra("sms_body", edittext.getText().toString());
            startActivity(smsIntent);
        }
    }

    /**
     * Uses the same capture and URI rules as shareImage but aimed at messaging; below API 14 it
     * targets the stock compose activity by class name, and it starts only when some activity
     * resolves the intent.
     */
    void shareImageViaSms() {
        Intent shareIntent;

        if (saveCanvasToImage("shared_image") != true) {
            Log.v(LOGTAG, "Can't convert canvas to image: shared_image");
        } else {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setData(Uri.parse("sms:"));
            shareIntent.setType("image/jpeg");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                shareIntent.setClassName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
            }

            Uri img = null;

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File imagePath = null;
                if (useInternalStorage == true) {
                    File folder = new File(getFilesDir(), "images");
                    imagePath = new File(folder, "shared_image.jpg");
                } else {
                    File folder = new File(getFilesDir(), "external_images");
                    imagePath = new File(folder, "shared_image.jpg");
                }
                img = FileProvider.getUriForFile(this, fileProviderAuthority, imagePath);
            } else {
                if (useInternalStorage == true) {
                    img = Uri.fromFile(new File(getFilesDir(), "shared_image.jpg"));
                } else {
                    img = Uri.fromFile(new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "shared_image.jpg"));
                }
            }

            shareIntent.putExtra(Intent.EXTRA_STREAM, img);
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(shareIntent);
            }
        }
    }

    /**
     * Shares the text as plain text through a chooser; the request code leads to an interstitial
     * when the user returns.
     */
    void shareText() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, edittext.getText().toString());
        startActivityForResult(Intent.createChooser(sendIntent, "Share"), SHARE_ACTIVITY_CREATE);
    }

    /**
     * Captures the canvas to shared_image.jpg, replacing any earlier share, and offers its URI
     * through a chooser; when the capture fails nothing happens beyond a log line.
     */
    void shareImage() {
        Intent shareIntent;

        if (saveCanvasToImage("shared_image") != true) {
            Log.v(LOGTAG, "Can't convert canvas to image: shared_image");
        } else {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            Uri img = null;

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File imagePath = null;
                if (useInternalStorage == true) {
                    File folder = new File(getFilesDir(), "images");
                    imagePath = new File(folder, "shared_image.jpg");
                } else {
                    File folder = new File(getFilesDir(), "external_images");
                    imagePath = new File(folder, "shared_image.jpg");
                }
                img = FileProvider.getUriForFile(this, fileProviderAuthority, imagePath);
            } else {
                if (useInternalStorage == true) {
                    img = Uri.fromFile(new File(getFilesDir(), "shared_image.jpg"));
                } else {
                    img = Uri.fromFile(new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "shared_image.jpg"));
                }
            }

            shareIntent.putExtra(Intent.EXTRA_STREAM, img);
            startActivityForResult(Intent.createChooser(shareIntent, "Share"), SHARE_ACTIVITY_CREATE);
        }
    }

    /**
     * Copies the last drag-highlighted text and does nothing when there is no selection.
     */
    void copySelected() {
        if (selectedText != null) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(TEXT_CLIP_LABEL, selectedText);
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Copies the whole document, whatever is selected.
     */
    void copyAll() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(TEXT_CLIP_LABEL, edittext.getText());
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Inserts only plain-text clips, and only their first item, at the selection start.
     */
    void paste() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        if (!(clipboard.hasPrimaryClip())) {
            // Do nothing
        } else if (!(clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))) {
            // Do nothing
        } else {
            ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);

            // The position is read before removeHighlight, which sets the editor's text again.
            int cursorPosition = edittext.getSelectionStart();
            removeHighlight();
            if (cursorPosition >= 0) {
                edittext.getText().insert(cursorPosition, item.getText());
            }
        }
    }

    /**
     * Removes every BackgroundColorSpan, which this class creates only for highlighting, then sets
     * the text again so the view redraws.
     */
    void removeHighlight() {
        spannable = edittext.getText();
        BackgroundColorSpan[] spans = spannable.getSpans(0, edittext.getText().length(), BackgroundColorSpan.class);
        for (int i = 0; i < spans.length; i++) {
            spannable.removeSpan(spans[i]);
        }
        edittext.setText(spannable);
    }

    /**
     * Lists .bnp files at the storage root and opens the delete chooser; mParentDir is reset first
     * so an earlier descent does not carry over.
     */
    void deleteFile() {
        if (!useInternalStorage) {
            mParentDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString();
        } else {
            mParentDir = getFilesDir().toString();
        }
        loadFileList(mParentDir, ".bnp");
        onCreateDialog(DIALOG_DELETE_FILE);
    }

    /**
     * Clears the editor to defaults and removes the picture; setting mChosenFile to null makes
     * saveFile propose the date as the name.
     */
    void newFile() {
        mChosenFile = null;
        textColor = Color.BLACK;
        backgroundColor = Color.WHITE;
        textSize = DEFAULT_TEXT_SIZE;

        edittext.setTextSize(textSize);
        edittext.setTextColor(textColor);
        frameLayout.setBackgroundColor(backgroundColor);
        edittext.setText("");
        edittext.setSelection(0);
        deleteImage();
    }

    /**
     * Asks for a file name, prefilled with the open file's name minus its four-character .bnp
     * extension or, for a new document, the date in day-month-year form.
     */
    void saveFile() {
        LayoutInflater li = (LayoutInflater) MainActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View promptsView = li.inflate(R.layout.save_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        final EditText userInput = (EditText) promptsView
                .findViewById(R.id.fileName);

        String str = "";
        SimpleDateFormat df;

        if (mChosenFile != null)
            str = mChosenFile.substring(0, mChosenFile.length() - 4);
        else {
            df = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            str = df.format(new Date());
        }

        userInput.setText(str);

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        filePath = userInput.getText().toString();
                        mChosenFile = filePath + ".bnp";
                        saveAsTextFile(filePath);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Learns the typed words while the trie and database are still open, then frees the trie and
     * closes the database; the order matters because learnNewWords uses both.
     */
    public void onDestroy() {

        learnNewWords();

        // Relieve resources held by Trie
        dictionaryTrie.deleteChildren(dictionaryTrie);

        if (dictionaryDB != null) {
            dictionaryDB.close();
        }

        super.onDestroy();
    }

    /**
     * When the editor did not hold focus, this fires its focus listener, which shows the custom
     * keyboard.
     */
    public void onResume() {
        super.onResume();
        edittext.requestFocus();
    }

    /**
     * Lists .bnp files at the storage root and opens the load chooser, after resetting mParentDir
     * so an earlier descent does not carry over.
     */
    void openFile() {
        if (!useInternalStorage) {
            mParentDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString();
        } else {
            mParentDir = getFilesDir().toString();
        }
        loadFileList(mParentDir, ".bnp");

        onCreateDialog(DIALOG_LOAD_FILE);
    }

    /**
     * Only editors and the suggestion bar get the listener; any other view passed in is ignored.
     */
    public void setupOnFocusChangeListeners(final View view){
        if (view instanceof EditText  || view instanceof CandidateView) {
            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus)
                        mCustomKeyboard.showCustomKeyboard(v);
                    else
                        mCustomKeyboard.hideCustomKeyboard();
                }
            });
        }
    }

    /**
     * Installs one of three touch behaviours by view type and recurses through ViewGroups: plain
     * ImageViews can be dragged and pinched, the EditText gets custom caret placement and drag
     * selection, and every other view except the keyboard and suggestion bar hides the custom
     * keyboard on touch. ImageButton is excluded first because it extends ImageView.
     */
    public void setupOnTouchListeners(final View parent) {

        // Set up touch listener for non-text box views to hide keyboard.
        if (!(parent instanceof ImageButton) && parent instanceof ImageView) {
            parent.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // The scale detector sees every event first, and while a pinch is in progress
                    // the event is consumed with no drag.
                    SGD.onTouchEvent(event);
                    if(SGD.isInProgress()){
                        return true;
                    }

                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            isScale = false;
                            // Stores the offset from finger to view in screen coordinates so a move
                            // places the view at finger plus offset; e.g. view x 100 and touch x 30
                            // give dx 70, and a move to 50 sets x to 120.
                            dx = v.getX() - event.getRawX();
                            dy = v.getY() - event.getRawY();
                            break;

                        case MotionEvent.ACTION_POINTER_DOWN:
                            // A second finger turns dragging off until ACTION_UP and then falls
                            // through without moving the view.
                            isScale = true;
                            // fall through
                        case MotionEvent.ACTION_MOVE:
                            if(isScale == false) {
                                v.setX(event.getRawX() + dx);
                                v.setY(event.getRawY() + dy);
                            }
                            break;

                        case MotionEvent.ACTION_UP:
                            isScale = false;
                            break;

                        default:
                            // Other actions return false so the view does not claim them.
                            return false;
                    }
                    return true;
                }
            });
        } else if (!(parent instanceof EditText) && !(parent instanceof KeyboardView) && !(parent instanceof CandidateView)) {
            parent.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mCustomKeyboard.hideCustomKeyboard();
                    // Returning false lets the view's normal click handling run after the keyboard
                    // is hidden.
                    return false;
                }
            });
        } else if (parent instanceof EditText) {
            // Replaces the editor's own touch handling with caret placement and drag selection,
            // consuming every event once a layout exists.
            parent.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    EditText w = (EditText) v;
                    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                    try {
                        //hide the soft keyboard so that custom keyboard can be shown
                        imm.hideSoftInputFromWindow(w.getApplicationWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mCustomKeyboard.showCustomKeyboard(v);
                    int pid = event.getPointerId(event.getActionIndex());
                    int action = event.getActionMasked();
                    Layout layout = w.getLayout();
                    if (layout == null) return false;

                    // Touch coordinates are shifted by the view's scroll so they address the whole
                    // text layout.
                    float x = event.getX() + w.getScrollX();

                    int y = (int) (event.getY() + w.getScrollY());

                    int line = layout.getLineForVertical(y);
                    int offset = layout.getOffsetForHorizontal(line, x);

                    // Inside a line's drawn width the offset is moved back one character, e.g. 5
                    // becomes 4; past the end of the line it is kept, and 0 stays 0.
                    if ( offset > 0 ) {
                        if (!(x > layout.getLineMax(line))) {
                            offset--;
                        }
                    } else {
                        offset = 0;
                    }

                    // Keep the offset within the text length to avoid an IndexOutOfBoundsException
                    int len = w.getText().length();
                    if ( offset > len ) {
                        offset = len;
                    }

                    switch (action) {
                        case MotionEvent.ACTION_POINTER_DOWN:
                        case MotionEvent.ACTION_DOWN: {
                            // Touch-down starts a new selection: it clears the old highlight and
                            // selected text and puts the caret, an empty range, at the touched offset.
                            cursorStart = offset;
                            cursorEnd = offset;
                            bTextSelected = false;
                            selectedText = null;
                            removeHighlight();
                            if (cursorStart >= 0) {
                                w.setSelection(cursorStart);
                            } else {
                                w.setSelection(0);
                            }
                            break;
                        }

                        case MotionEvent.ACTION_MOVE:
                        {
                            // Each move sets the other end and redraws the highlight from scratch
                            // between the two offsets in whichever order they fall; e.g. down at
                            // 10 and a move to 4 highlight and select 4 to 10.
                            bTextSelected = true;
                            cursorEnd = offset;
                            w.setSelection(cursorEnd);
                            CharSequence text = w.getText().toString();

                            if (bTextSelected == true && cursorStart >= 0 && cursorEnd >= 0) {
                                removeHighlight();
                                if (cursorStart < cursorEnd) {
                                    selectedText = text.subSequence(cursorStart, cursorEnd);
                                    spannable = w.getText();
                                    spannable.setSpan(new BackgroundColorSpan(highlightColor), cursorStart, cursorEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                    w.setText(spannable);
                                } else if (cursorStart > cursorEnd) {
                                    selectedText = text.subSequence(cursorEnd, cursorStart);
                                    spannable = w.getText();
                                    spannable.setSpan(new BackgroundColorSpan(highlightColor), cursorEnd, cursorStart, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                    w.setText(spannable);
                                } else {
                                    selectedText = null;
                                }
                            } else {
                                selectedText = null;
                            }
                            if (cursorEnd >= 0) {
                                w.setSelection(cursorEnd);
                            } else {
                                w.setSelection(0);
                            }
                            break;
                        }

                        case MotionEvent.ACTION_POINTER_UP:
                        case MotionEvent.ACTION_UP: {
                            // Lifting keeps the highlight and selectedText for copying and
                            // styling; only cancel removes the highlight.
                            bTextSelected = false;
                            break;
                        }

                        case MotionEvent.ACTION_CANCEL: {
                            bTextSelected = false;
                            removeHighlight();
                            break;
                        }

                        default :
                            break;
                    }

                    return true;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if(parent instanceof ViewGroup) {
            for(int i = 0; i < ((ViewGroup)parent).getChildCount(); i++) {
                View innerView = ((ViewGroup)parent).getChildAt(i);
                setupOnTouchListeners(innerView);
            }
        }
    }

    /**
     * Saves what onCreate restores: text and background colors, size, font, style flags, the HTML
     * text with its spans, and the picture's path, scale and position; the bitmap is not saved and
     * is decoded again from its path.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putInt("text_color", textColor);
        savedInstanceState.putInt("background_color", backgroundColor);
        savedInstanceState.putInt("text_size", textSize);
        savedInstanceState.putString("font", fontSelected);
        savedInstanceState.putBoolean("is_bold", isBold);
        savedInstanceState.putBoolean("is_italic", isItalic);

        // Deprecated method. requires API 24 or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            savedInstanceState.putString("text", Html.toHtml(edittext.getText(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            savedInstanceState.putString("text", Html.toHtml(edittext.getText()));
        }

        savedInstanceState.putString("image_path", picturePath);
        savedInstanceState.putFloat("image_scale", scale);
        savedInstanceState.putFloat("image_x", imageView.getX());
        savedInstanceState.putFloat("image_y", imageView.getY());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The consent item shows only when the consent library reports a location in the EEA or an
     * unknown one.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.update_consent_menu);

        if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
            item.setEnabled(true);
            item.setVisible(true);
        } else {
            item.setEnabled(false);
            item.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.privacy_policy_menu:
                Intent privacyPolicyActivity = new Intent(MainActivity.this, PrivacyPolicyActivity.class);
                startActivity(privacyPolicyActivity);
                return true;
            // Exit follows the same path as Back does once the keyboard is hidden.
            case R.id.exit_menu:
                adProviderSelectMode = remoteCfgChecker.getAdProviderMode();
                if (displayExitInterstitial(adProviderSelectMode) != true) {
                    displayRateDialog();
                }
                return true;
            case R.id.help_menu:
                Intent helpActivity = new Intent(MainActivity.this, HelpActivity.class);
                startActivity(helpActivity);
                return true;
            case R.id.update_consent_menu:
                admobAds.presentConsentForm();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dispatches returning screens by request code: inserts transliterated text, follows a share
     * with an interstitial, finishes after the rating or thank-you screen, or loads a picked
     * picture.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == PRETEXT_ACTIVITY_CREATE) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    selectedText = bundle.getString("selected_text");
                    // The returned roman text is converted to Unicode Punjabi and inserted at the
                    // caret.
                    edittext.getEditableText().insert(edittext.getSelectionStart(), PunjabiTransliterator.convertToUnicodePunjabi(bundle.getString("selected_text")));
                }
            }

        } else if (requestCode == SHARE_ACTIVITY_CREATE) {
            // Coming back from any share chooser tries an interstitial with the mode last read at
            // Back or Exit.
            displayInterstitial(adProviderSelectMode);
        } else if (requestCode == FEEDBACK_ACTIVITY_CREATE) {
            // After the rating screen both providers are shut down before the activity finishes.
            admobAds.exitAdProvider();
            fbAds.exitAdProvider();
            finish();
        } else if (requestCode == RESULT_LOAD_IMAGE) {
            if (resultCode != RESULT_OK) {
                return;
            }

            Uri selectedImage = data.getData();
            // Asks the media store for the file path (DATA column) to keep in picturePath for
            // saving, while the bitmap itself is decoded from the content URI.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            picturePath = cursor.getString(columnIndex);
            cursor.close();

            try {
                bmpInsert = getBitmapFromUri(selectedImage);
            } catch (IOException e) {
                e.printStackTrace();
            }
            imageView.setImageBitmap(bmpInsert);
        } else if (requestCode == THANKYOU_ACTIVITY_CREATE) {
            finish();
        }
    }

    /**
     * Highlights and records the text between two offsets in either order, like the move step of
     * the touch listener; equal or negative offsets clear selectedText and add no span.
     */
    public void setSelection(int cursorStart, int cursorEnd) {
        CharSequence text = edittext.getText().toString();

        if (cursorStart >= 0 && cursorEnd >= 0) {
            if (cursorStart < cursorEnd) {
                selectedText = text.subSequence(cursorStart, cursorEnd);
                spannable = edittext.getText();
                spannable.setSpan(new BackgroundColorSpan(highlightColor), cursorStart, cursorEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                edittext.setText(spannable);
            } else if (cursorStart > cursorEnd) {
                selectedText = text.subSequence(cursorEnd, cursorStart);
                spannable = edittext.getText();
                spannable.setSpan(new BackgroundColorSpan(highlightColor), cursorEnd, cursorStart, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                edittext.setText(spannable);
            } else {
                selectedText = null;
            }
        } else {
            selectedText = null;
        }
    }

    /**
     * Applies or removes bold on the range after ordering the offsets. Adding stacks a new BOLD
     * span; removing deletes each BOLD StyleSpan that overlaps the range, parts outside it
     * included, e.g. a bold span over 0 to 10 unbolded at 3 to 5 goes entirely. BOLD_ITALIC spans
     * are left by both steps.
     */
    public void setBold(boolean setBold, int cursorStart, int cursorEnd) {
        Spannable wordToSpan = edittext.getText();

        if (cursorStart > cursorEnd) {
            int cursorTemp = cursorEnd;
            cursorEnd = cursorStart;
            cursorStart = cursorTemp;
        }

        if (cursorStart >= 0 && cursorEnd >= 0) {
            if (setBold == true) {
                wordToSpan.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), cursorStart, cursorEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                edittext.setText(wordToSpan);
            } else {
                StyleSpan[] spans = wordToSpan.getSpans(cursorStart, cursorEnd, StyleSpan.class);

                for (int i = 0; i < spans.length; i++) {
                    int style = spans[i].getStyle();
                    if (style == Typeface.BOLD) {
                        wordToSpan.removeSpan(spans[i]);
                    }
                }
            }
        }
    }

    /**
     * Mirror of setBold for ITALIC spans, with the same rule that an overlapping span is removed
     * whole.
     */
    public void setItalic(boolean setItalic, int cursorStart, int cursorEnd) {
        Spannable wordToSpan = edittext.getText();

        if (cursorStart > cursorEnd) {
            int cursorTemp = cursorEnd;
            cursorEnd = cursorStart;
            cursorStart = cursorTemp;
        }

        if (cursorStart >= 0 && cursorEnd >= 0) {
            if (setItalic == true) {
                wordToSpan.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), cursorStart, cursorEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                edittext.setText(wordToSpan);
            } else {
                StyleSpan[] spans = wordToSpan.getSpans(cursorStart, cursorEnd, StyleSpan.class);

                for (int i = 0; i < spans.length; i++) {
                    int style = spans[i].getStyle();
                    if (style == Typeface.ITALIC) {
                        wordToSpan.removeSpan(spans[i]);
                    }
                }
            }
        }
    }

    /**
     * Spans the color over the range in whichever order the offsets come. When start equals end
     * the zero-length INCLUSIVE_INCLUSIVE span grows as text is typed at that point, so a color
     * picked with no selection colors new typing.
     */
    public void setTextColor(int textColor, int start, int end) {
        Spannable str = edittext.getText();

        if (start >= 0 && end >= 0) {
            if (start <= end) {
                str.setSpan(new ForegroundColorSpan(textColor), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } else if (start > end) {
                str.setSpan(new ForegroundColorSpan(textColor), end, start, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                return;
            }
            edittext.setText(str);
        }
    }

    /**
     * Same range rules as setTextColor, with AbsoluteSizeSpan in dip; an empty range at the caret
     * sizes the text typed there.
     */
    public void setTextSize(int size, int cursorStart, int cursorEnd) {
        Spannable wordToSpan = edittext.getText();

        if (cursorStart >= 0 && cursorEnd >= 0) {
            if (cursorStart <= cursorEnd) {
                wordToSpan.setSpan(new AbsoluteSizeSpan(size, true), cursorStart, cursorEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } else if (cursorStart > cursorEnd) {
                wordToSpan.setSpan(new AbsoluteSizeSpan(size, true), cursorEnd, cursorStart, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                return;
            }
            edittext.setText(wordToSpan);
        }
    }

    /**
     * Opens the gallery picker; the result arrives in onActivityResult under RESULT_LOAD_IMAGE.
     */
    public void loadImage() {
        Intent i = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, RESULT_LOAD_IMAGE);
    }

    /**
     * Decodes the full image from the content URI through a read-only descriptor, which is closed
     * after decoding; the result is null when the data is not a decodable image.
     */
    private Bitmap getBitmapFromUri(Uri uri) throws IOException {
        ParcelFileDescriptor parcelFileDescriptor =
                getContentResolver().openFileDescriptor(uri, "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
        parcelFileDescriptor.close();
        return image;
    }

    /**
     * Clears the view and picturePath, so the next save writes no picture.
     */
    public void deleteImage() {
        imageView.setImageBitmap(null);
        picturePath = null;
    }

    /**
     * Returns the last token of the whole text, not the word at the caret: it splits on the
     * punctuation set, whitespace and one extra character, and split drops trailing empty tokens,
     * so "hello world " gives "world" and empty text gives an empty string.
     */
    public String getLastWordFromInputConnection() {
        String charSeq = edittext.getText().toString();
        String[] wordList = charSeq.split(CustomKeyboard.regexWordSeparator);

        String word = null;
        if (wordList.length > 0) {
            word = wordList[wordList.length - 1];
        }
        return word;
    }

    /**
     * Loads the words from input field into Prefix Tree
     */
    void learnNewWords() {
        // Uses the same separators as getLastWordFromInputConnection; consecutive separators yield
        // empty tokens, skipped in the loop.
        String str = edittext.getText().toString();
        String[] strArray = str.split(CustomKeyboard.regexWordSeparator);
        int frequency;
        String word;

        if (strArray == null || strArray.length <=0 ) {
            return;
        }

        for (String item : strArray) {
            word = item;
            if (word == null || word.isEmpty()) {
                continue;
            }
            // learnString's returned frequency is written with the word, so the database row
            // follows the trie's count.
            frequency = dictionaryTrie.learnString(word);
            if (dictionaryDB != null) {
                dictionaryDB.insertRow(word, frequency);
            }
        }
    }

    /**
     * Save the content of Trie in the database
     */
    void saveTrieInDB() {
        // Dumps the trie into parallel word and frequency lists and writes each pair as a row;
        // readTrie must fill both lists to the same length, and dictionaryDB must be open since it
        // is used unchecked.
        ArrayList<String> words = new ArrayList<String>();
        ArrayList<Integer> freq_values = new ArrayList<Integer>();

        dictionaryTrie.readTrie(words, freq_values);

        if (words.size() == 0 || freq_values.size() == 0) {
            return;
        }

        for (int i = 0; i < words.size(); i++) {
            dictionaryDB.insertRow(words.get(i), freq_values.get(i));
        }
    }

    /**
     * Load words from database and insert in trie
     */
    void readTrieFromDB() {
        // Rows are added until the cursor sits on the last row, which is added after the loop, so
        // at least one row is required; the entry-count check above ensures that.
        String word;
        int freq;
        long noOfEntries = 0;

        noOfEntries = dictionaryDB.getNoOfEntries();
        if (noOfEntries <= 0 ) {
            return;
        }

        Cursor cursor = dictionaryDB.getAllRows();
        cursor.moveToFirst();

        while (cursor.isLast() != true) {
            word = cursor.getString(DictionaryDB.COL_WORD);
            freq = cursor.getInt(DictionaryDB.COL_VISIT_COUNT);
            dictionaryTrie.addString(word, freq);
            cursor.moveToNext();
        }
        word = cursor.getString(DictionaryDB.COL_WORD);
        freq = cursor.getInt(DictionaryDB.COL_VISIT_COUNT);
        dictionaryTrie.addString(word, freq);
        cursor.close();
    }

    /* Load list of words from xml arrays defined in values.xml */
    void buildStringTrieFromXML() {
        // Seeds the database from the resource word lists, skipping any list whose element-0
        // version is not newer than the stored one; e.g. stored 2 against array version 3 reloads,
        // stored 3 skips. A fresh install reads 0, so every list loads once, and afterwards all
        // current versions are saved whether or not a list was reloaded.
        int xmlId;
        int xmlVersion;
        String[] strArray;
        int i;

        // Loading punjabi wordlist
        for (String item : dictionary_res_str) {
            String resStr = "dictionary_" + item;
            xmlId = getResources().getIdentifier(resStr, "array", getPackageName());
            strArray = getResources().getStringArray(xmlId);
            xmlVersion = readXmlVersionFromSharedPreferences(SHARED_PREF_NAME, resStr);
            if (xmlVersion >= Integer.valueOf(strArray[0])) {
                continue;
            }
            // Element 0 is the version number, not a word.
            for (i=1; i<strArray.length; i++) {
                // Punjabi lists are stored in roman form and converted before insertion, each word
                // starting with frequency 1.
                String punjabi_word = PunjabiTransliterator.convertToUnicodePunjabi(strArray[i]);
                dictionaryDB.insertRow(punjabi_word, 1);
            }
        }
        // Loading roman wordlist
        for (String item : dictionary_res_str) {
            String resStr = "dictionary_en_" + item;
            xmlId = getResources().getIdentifier(resStr, "array", getPackageName());
            strArray = getResources().getStringArray(xmlId);
            // The roman pass reads the version stored under its own dictionary_en_<suffix> key,
            // the key saveXmlVersionsInSharedPreferences writes.
            xmlVersion = readXmlVersionFromSharedPreferences(SHARED_PREF_NAME, resStr);
            if (xmlVersion >= Integer.valueOf(strArray[0])) {
                continue;
            }
            for (i=1; i<strArray.length; i++) {
                String word = strArray[i];
                dictionaryDB.insertRow(word, 1);
            }
        }
        saveXmlVersionsInSharedPreferences(SHARED_PREF_NAME);
    }

    /**
     * Records the current element-0 version of all ten arrays in one commit, under the prefix plus
     * each resource name.
     */
    void saveXmlVersionsInSharedPreferences(String prefName) {
        int i, xmlId;
        int xmlVersion;
        String[] strArray;
        SharedPreferences.Editor editor = getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        boolean bCommit = false;

        // Loading punjabi wordlist
        for (String item : dictionary_res_str) {
            String resStr = "dictionary_" + item;
            xmlId = getResources().getIdentifier(resStr, "array", getPackageName());
            strArray = getResources().getStringArray(xmlId);
            editor.putInt(PERSIST_KEY_XML_VERSIONS + resStr, Integer.valueOf(strArray[0]));
            bCommit = true;
        }
        // Loading roman wordlist
        for (String item : dictionary_res_str) {
            String resStr = "dictionary_en_" + item;
            xmlId = getResources().getIdentifier(resStr, "array", getPackageName());
            strArray = getResources().getStringArray(xmlId);
            editor.putInt(PERSIST_KEY_XML_VERSIONS + resStr, Integer.valueOf(strArray[0]));
            bCommit = true;
        }
        if (bCommit) {
            editor.commit();
        }
    }

    /**
     * With the don't-show flag set it opens the thank-you screen, otherwise the rating screen;
     * both results make onActivityResult finish this activity.
     */
    public void displayRateDialog() {
        Intent rateActivity;

        if (RateActivity.bDontShowRateDialog == true) {
            rateActivity = new Intent(MainActivity.this, ThankYouActivity.class);
            startActivityForResult(rateActivity, THANKYOU_ACTIVITY_CREATE);
        } else {
            rateActivity = new Intent(this, RateActivity.class);
            startActivityForResult(rateActivity, FEEDBACK_ACTIVITY_CREATE);
        }

        bRateDialogCalled = true;
    }
    /**
     * Tries the preferred provider and falls back to the other when it cannot show, returning
     * whether either did. In the combined mode, or any unknown mode, the first choice alternates
     * per call, e.g. admobAds first now means fbAds first next time; the choice is committed to
     * preferences on every call.
     */
    public boolean displayInterstitial(int adProviderMode) {
        boolean bRet = true;

        switch (adProviderMode) {
            case AD_SELECT_MODE_AD_PROVIDER_ADMOB:
                bRet = admobAds.displayInterstitial();
                if (bRet != true) {
                    bRet = fbAds.displayInterstitial();
                }
                interstitialAdProvider = AD_SELECT_MODE_AD_PROVIDER_ADMOB;
                break;

            case AD_SELECT_MODE_AD_PROVIDER_FACEBOOK:
                bRet = fbAds.displayInterstitial();
                if (bRet != true) {
                    bRet = admobAds.displayInterstitial();
                }
                interstitialAdProvider = AD_SELECT_MODE_AD_PROVIDER_FACEBOOK;
                break;

            case AD_SELECT_MODE_AD_PROVIDER_ADMOB_FACEBOOK:
            default:
                // Alternate between the providers
                if (interstitialAdProvider == AD_SELECT_MODE_AD_PROVIDER_ADMOB) {
                    bRet = admobAds.displayInterstitial();
                    if (bRet != true) {
                        bRet = fbAds.displayInterstitial();
                    }
                    interstitialAdProvider = AD_SELECT_MODE_AD_PROVIDER_FACEBOOK;
                } else {
                    bRet = fbAds.displayInterstitial();
                    if (bRet != true) {
                        bRet = admobAds.displayInterstitial();
                    }
                    interstitialAdProvider = AD_SELECT_MODE_AD_PROVIDER_ADMOB;
                }
                break;
        }
        editor.putInt(SHARED_PREF_KEY_AD_PROVIDER, interstitialAdProvider);
        editor.commit();

        return bRet;
    }

    /**
     * Same provider order and persistence as displayInterstitial, for the exit ad; callers open
     * the rating flow themselves only when this returns false.
     */
    public boolean displayExitInterstitial(int adProviderMode) {
        boolean bRet = true;

        switch (adProviderMode) {
            case AD_SELECT_MODE_AD_PROVIDER_ADMOB:
                bRet = admobAds.displayExitInterstitial();
                if (bRet != true) {
                    bRet = fbAds.displayExitInterstitial();
                }
                interstitialAdProvider = AD_SELECT_MODE_AD_PROVIDER_ADMOB;
                break;

            case AD_SELECT_MODE_AD_PROVIDER_FACEBOOK:
                bRet = fbAds.displayExitInterstitial();
                if (bRet != true) {
                    bRet = admobAds.displayExitInterstitial();
                }
                interstitialAdProvider = AD_SELECT_MODE_AD_PROVIDER_FACEBOOK;
                break;

            case AD_SELECT_MODE_AD_PROVIDER_ADMOB_FACEBOOK:
            default:
                // Alternate between the providers
                if (interstitialAdProvider == AD_SELECT_MODE_AD_PROVIDER_ADMOB) {
                    bRet = admobAds.displayExitInterstitial();
                    if (bRet != true) {
                        bRet = fbAds.displayExitInterstitial();
                    }
                    interstitialAdProvider = AD_SELECT_MODE_AD_PROVIDER_FACEBOOK;
                } else {
                    bRet = fbAds.displayExitInterstitial();
                    if (bRet != true) {
                        bRet = admobAds.displayExitInterstitial();
                    }
                    interstitialAdProvider = AD_SELECT_MODE_AD_PROVIDER_ADMOB;
                }
                break;
        }

        editor.putInt(SHARED_PREF_KEY_AD_PROVIDER, interstitialAdProvider);
        editor.commit();

        return bRet;
    }

    /**
     * Returns 0 for arrays never recorded, so any positive version is loaded.
     */
    int readXmlVersionFromSharedPreferences(String prefName, String xmlStr) {
        SharedPreferences prefs = getSharedPreferences(prefName, Context.MODE_PRIVATE);

        return prefs.getInt(PERSIST_KEY_XML_VERSIONS + xmlStr, 0);
    }

    /**
     * Migrate legacy files. Attach .bnp extension for
     * all application data files.
     */
    void migrateLegacyFiles() {
        // Renames each entry at the storage root whose name contains .txt to its name up to the
        // first dot plus .bnp; e.g. notes.txt becomes notes.bnp and a.b.txt becomes a.bnp. Names
        // without a dot are skipped, and a missing root gives an empty list.
        File file;
        File fileNew;
        File parentPath;
        String fileTypeLegacy = ".txt";
        String fileTypeNew = ".bnp";
        String[] fileList;
        int dotIndex = 0;
        String fileNameOld = "";
        String parentDir = "";

        if (!useInternalStorage) {
            parentDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString();
        } else {
            parentDir = getFilesDir().toString();
        }

        parentPath = new File(parentDir);
        if (!parentPath.exists()) {
            fileList = new String[0];
            Log.e(LOGTAG, "migrateLegacyFiles: Parent directory path doesn't exist");
        } else {
            FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File dir, String filename) {
                    File file = new File(dir, filename);
                    return filename.contains(fileTypeLegacy) || file.isDirectory();
                }
            };
            fileList = parentPath.list(filter);
        }

        for (String item : fileList) {
            file = new File(parentDir  + "/" + item);

            dotIndex = file.getName().indexOf(".");
            if (dotIndex < 0) {
                continue;
            }
            fileNameOld = file.getName().substring(0, dotIndex);

            fileNew = new File(parentDir + "/" + fileNameOld + fileTypeNew);
            file.renameTo(fileNew);
        }
    }

    /**
     * Request necessary permissions when application is launched newly.
     */
    public void requestPermissions() {
        // Runtime permission requests exist from API 23; only permissions not yet granted are
        // collected, and they are requested together under MY_PERMISSIONS_REQUESTS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<String>();

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.INTERNET) !=
                    PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.INTERNET);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) !=
                    PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE) !=
                    PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_WIFI_STATE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CHANGE_WIFI_STATE) !=
                    PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CHANGE_WIFI_STATE);
            }

            if (permissions.size() > 0) {
                ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), MY_PERMISSIONS_REQUESTS);
                return;
            }
        }
    }

    /**
     * Multiplies the running scale by each step's factor and applies it evenly to the picture's
     * matrix; e.g. steps of 1.2 then 1.1 from 1 give 1.32, with no lower or upper bound.
     */
    private class ScaleListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            isScale = true;
            scale *= detector.getScaleFactor();
            matrix.setScale(scale, scale);
            imageView.setImageMatrix(matrix);
            return true;
        }
    }
}
