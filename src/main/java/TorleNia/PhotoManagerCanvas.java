/*
 * Runs a full-screen photo app on a fixed 360×640 layout. The shared AppState.state value selects
 * what paint draws and how pointerPressed and pointerReleased react, and run repaints every 40 ms.
 * A press mostly sets a pressed flag that paint turns into a sprite frame, and the matching
 * release does the work: switching state, opening a Form, or starting a ServerRequest,
 * MultipartUpload or file write. Photo editing works on ARGB int arrays of AppState.imageWidth ×
 * AppState.imageHeight, and each effect first restores a base copy (backupPixels or previewPixels)
 * into the drawn buffer (originalPixels or savedEdited), so effects replace each other rather than
 * stack. Edited pixels go through PngEncoder before upload or saving, and album pages are shown
 * ten at a time from pageImages, which loadPhotos fills.
 */
package TorleNia;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.midlet.MIDlet;

import unnamed.AdZone;
import unnamed.Animation;
import unnamed.BitmapFont;
import unnamed.Sprite;

/**
 * Also acts as the CommandListener of every Form it builds, so commandAction tells their commands
 * apart by identity with the Command fields. It is also the Runnable whose endless loop drives the
 * repaints; the ItemStateListener hook does nothing.
 */
public final class PhotoManagerCanvas extends Canvas implements Runnable, CommandListener, ItemStateListener {
  MIDlet midlet;
  /**
   * Layout size used for full-screen fills and for the tag coordinates sent to the server.
   * percentX and percentY hard-code the same 360×640 values rather than reading these fields, so
   * both must change together.
   */
  private int canvasWidth = 360;
  private int canvasHeight = 640;
  /**
   * Drawn buffer of the photo view (state 23) once usingImage is false. Filters, tint and emboss
   * write into it, undo restores it from backupPixels, and upload and save read it through
   * currentPixels.
   */
  private int[] originalPixels;
  Storage storage;
  private String platform;
  String userId = "";
  private boolean pointerEnabled;
  /**
   * Downloaded photos, scaled to 80 pixels wide and indexed by absolute photo position. loadPhotos
   * fills it alongside pageImages, one entry per URL.
   */
  Image[] photoCache;
  private Image likeButton;
  /**
   * Ids of the album's photos, read at photoIndex when a like, comment or tag request is built.
   */
  String[] photoIds;
  private Image logoImage;
  private Image aboutText;
  private Image titleImage;
  private Image headerImage;
  private Image undoButton;
  private Image pointerImage;
  private Image upArrow;
  /**
   * Base count for the hit arrays: hitX, hitY, hitW and hitH get menuSize + 3 = 10 slots for the
   * nine entries of menuIds.
   */
  private int menuSize = 7;
  private int bottomX = 0;
  private int bottomY = 0;
  private int itemX = 0;
  private int itemY = 0;
  private int bottomItemWidth = 170;
  private int itemHeight = 30;
  /**
   * Top-left corner of each menu entry as last drawn by drawMenu. Both pointer handlers test taps
   * in state 3 against these, together with hitW and hitH.
   */
  private int[] hitX = new int[menuSize + 3];
  private int[] hitY = new int[menuSize + 3];
  private int itemGap = 20;
  private Command launcherCmd = new Command("This Weeks Birthday", Command.BACK, 0);
  private Sprite splashSprites;
  private Sprite menuBg;
  Sprite buttonSprites;
  private int gridGap = 15;
  private int[] photoX;
  private int[] photoY;
  /**
   * Buffer handed to PngEncoder. Upload and save point it at originalPixels just before encoding,
   * and prepareBuffers points it at the freshly read pixels.
   */
  private int[] currentPixels;
  /**
   * Receives the getRGB output inside prepareBuffers and is set back to null at the end of that
   * call, so every call re-reads the image.
   */
  private int[] scratchPixels;
  /**
   * Unedited copy of the photo-view image. Every filter, tint step and undo starts by copying it
   * into originalPixels.
   */
  private int[] backupPixels;
  /**
   * Image shown in the gallery view (state 25) while usingImage is true. Saving or uploading from
   * the photo view copies the savedEdited reference into it.
   */
  int[] savedOriginal;
  /**
   * Edited buffer of the gallery view. convolve also points it at whichever array it wrote, so
   * after an emboss in the photo view it refers to originalPixels.
   */
  int[] savedEdited;
  /**
   * Base copy for gallery edits: each effect, tint step and undo in state 25 copies it into
   * savedEdited first.
   */
  int[] previewPixels;
  int[] snapshotPixels;
  private int[] uploadPixels;
  Displayable returnDisplay;
  /**
   * When true, paint shows workImage (photo view) or savedOriginal (gallery view). applyFilter,
   * applyTint and convolve set it false, so the edited int array is drawn instead.
   */
  boolean usingImage = false;
  Graphics paintGraphics;
  private String storeText;
  private String storeId;
  private String facebookUrl;
  private String moreGamesUrl;
  private int startIndex;
  private int endIndex;
  /**
   * The six lines shown on the instruction screen (state 10), each drawn by paint at its own fixed
   * y.
   */
  private String[] instructions = {"1. This app requires high speed network connectivity for optimal performance.", "2. This app requires to interact with facebook server to fetch user data.", "3. For Best output 10 photos per album page is allowed to be browsed.", "4. Please be patient while data is being fetched.", "5. Some task like photo downloading & uploading may take few seconds /minutes depending upon network speed.", "6. If you have added any album or photos or friends recently, please use update app option to update this app"};
  private int skipX;
  private int skipY;
  private int skipW;
  private int skipH;
  private int splashTimer;
  Image iconImage;
  private Sprite menuButtons;
  private BitmapFont fontRenderer;
  private Sprite aboutSprites;
  private Sprite logoSprites;
  private Animation logoAnim;
  int albumTotal;
  String[] photoUrls;
  private int buttonX;
  private int buttonY;
  private int leftX;
  private int leftY;
  private int buttonSize;
  private int buttonFrame;
  int albumIndex;
  String fbUid;
  private int itemsPerRow;
  /**
   * One flag per menuIds entry. A press sets the flag of the entry under the finger, and the
   * release checks the flags in index order and acts on them.
   */
  private boolean[] menuClicked;
  /**
   * Sprite frame of each menu entry. Entries 0–5 come from menuButtons and stack in a column;
   * entries 6–8 come from buttonSprites and sit in the bottom bar. The index, not the frame id,
   * decides the action in pointerReleased.
   */
  private int[] menuIds;
  private int[] hitW;
  private int[] hitH;
  private int menuActionIndex;
  private int backX;
  private int backY;
  private Form searchForm;
  private TextField nameField;
  private TextField commentField;
  private Command searchCommand;
  private Command searchBackCommand;
  Form tagForm;
  private Form commentForm;
  private Command tagBackCommand;
  private Command tagActionCommand;
  private Command postCommentCommand;
  private Command commentBackCommand;
  private TextField findField;
  ChoiceGroup friendChoice;
  boolean tagging;
  /**
   * Friend ids aligned with the entries of friendChoice. The tag action reads friendIds[i] for
   * each selected choice index i, so both lists must keep the same order.
   */
  String[] friendIds;
  int friendIndex;
  private Command srchBackCommand;
  boolean albumOpen;
  int pendingCount;
  String[] albumIds;
  String[] albumNames;
  String[] albumCoverIds;
  String[] albumImageCounts;
  String[] albumTypes;
  Image[] albumCovers;
  String commentLength;
  String likeLengthText;
  private ServerRequest detailsLoader;
  private Form feedbackForm;
  private TextField feedbackNameField;
  private TextField feedbackTextField;
  private Command feedbackOkCommand;
  private Command feedbackBackCommand;
  /**
   * Progress indicator settings: dotCount squares spaced dotGap apart, with dotIndex naming the
   * square to highlight on the next frame.
   */
  private int dotCount;
  private int dotGap;
  private int dotIndex;
  private String encodedComment;
  int friendCount;
  String[] commentNames;
  String[] commentMsgs;
  String[] commentIds;
  private int rowX;
  private int rowY;
  private int actionW;
  private int actionH;
  /**
   * Pressed flags of the photo view's action row. Index 2 stays set after its press and arms tag
   * mode, so the next tap on the photo opens the tag form.
   */
  private boolean[] actionPressed;
  private int actionSlotCount;
  private int rowGap;
  /**
   * Positions of the action-row buttons as last drawn in state 23, used by both pointer handlers.
   */
  private int[] actionX;
  private int[] actionY;
  private int dragStartX;
  private int dragStartY;
  private int dragEndX;
  private int dragEndY;
  private int dragCount;
  String[] likeNames;
  String[] likeIds;
  private int infoBarX;
  private int infoBarY;
  private int centerX;
  private int centerY;
  /**
   * Counts frames while tag mode is armed. The hint dialog shows while the count is below 40, that
   * is, for the first 39 counted frames.
   */
  private int tagHintTimer;
  private int imageX;
  private int imageY;
  private int imageW;
  private int imageH;
  /**
   * Frames of the four action buttons. pointerReleased treats positions 0–3 as like, comment, tag
   * and share.
   */
  private int[] actionIds;
  private int backFrame;
  private int nextFrame;
  private int optionsFrame;
  private boolean backPressed;
  private boolean optionsPressed;
  private int optionsX;
  private int topButtonY;
  private int thumbStartX;
  private int thumbW;
  private int thumbH;
  private int thumbGap;
  private int uploadButtonX;
  private int saveButtonX;
  boolean likeMode;
  private int undoX;
  private int undoY;
  private boolean undoPressed;
  /**
   * Frames the processing dialog has been shown. At 15 (about 0.6 s at 40 ms a frame) paint resets
   * it and clears processing.
   */
  private int processTimer;
  boolean noImages;
  private int cursorX;
  private int cursorY;
  private int albumCursorX;
  private int albumCursorY;
  private int galleryCursorX;
  private int galleryCursorY;
  private int likeX;
  private int likeY;
  private int commentX;
  private int commentY;
  int selectedCount;
  /**
   * 3×3 weights for convolve. They sum to 1 (−3 + 1 + 3), so a flat region keeps its colour and
   * only edges turn lighter or darker.
   */
  private int[][] embossKernel;
  private int[][] palette;
  /**
   * Twenty RGB offsets that applyTint adds to a pixel's grey level. sliderIndex (0–19) picks one,
   * and drawControls shows them all as swatches.
   */
  private int[][] tints;
  private int sliderX;
  private int sliderY;
  /**
   * Selected tint row. The release handlers keep it in 0..19 by refusing to step past either end.
   */
  private int sliderIndex;
  private int upX;
  private int upY;
  private int downX;
  private int downY;
  private boolean sliderUpPressed;
  private boolean sliderDownPressed;
  /**
   * Extra x shift of the tint slider. Opening the slider sets it to 30, and each frame in state 23
   * or 25 takes 2 off until it reaches 0, so the slider slides in over 15 frames.
   */
  private int sliderOffset;
  private int okW;
  private int okH;
  private int uploadFrame;
  private boolean uploadPressed;
  private int saveFrame;
  private boolean savePressed;
  private Image effectStrip;
  private Image effectStripBg;
  /**
   * Frames of the gallery view's bottom tabs: index 0 uploads, index 1 saves.
   */
  private int[] tabIds;
  private boolean[] tabPressed;
  private int tabStartX;
  private int galleryUndoX;
  private int galleryUndoY;
  private int undoFrameW;
  private boolean hitResult;
  String statusMessage;
  /**
   * statusType values that, like 16, move dialog buttons down to percentY(89) on keypad devices.
   * 42 also routes the left dialog button to the update page.
   */
  private int shareReturnMode;
  private int updateReturnMode;
  private int tagReturnMode;
  boolean albumListClosed;
  private int bottomHitW;
  private int bottomHitH;
  private int itemHitW;
  private int itemHitH;
  /**
   * Paging of the album grid. Pages hold 10 photos, pageStart = pageNumber × 10, and the last page
   * uses lastPageLength instead of pageLength.
   */
  int totalPages;
  int remainder;
  int fullPages;
  int pageLength;
  int lastPageLength;
  boolean showingLikes;
  boolean showingComments;
  boolean clickedAlbum;
  private boolean sliderVisible;
  private boolean processing;
  Image workImage;
  boolean returning;
  /**
   * Decides where the dialog of state 20 leads. pointerReleased maps the left button by 42, 3, 18
   * and 9, and the OK button by 16.
   */
  int statusType;
  private boolean skipPressed;
  int pageNumber;
  private Image[] downloadedImages;
  private int dragX;
  private int dragY;
  boolean friendsLoaded;
  private boolean tagMode;
  private boolean shareMode;
  private boolean useEdited;
  private int scrollOffset;
  private VideoThread videoThread;
  /**
   * Thumbnails by absolute photo index. A null slot makes the grid draw a loading text in its
   * place.
   */
  Image[] pageImages;
  private boolean[] thumbPressed;
  private boolean keyUpPressed;
  private boolean keyDownPressed;
  private boolean keyLeftPressed;
  private boolean keyRightPressed;
  private boolean keyFirePressed;
  private boolean softLeftPressed;
  private boolean softRightPressed;
  private boolean keyPoundPressed;
  private int cursorOffsetX;
  private int cursorOffsetY;
  private int galleryOffsetX;
  private int galleryOffsetY;
  private int cursorStep;
  private int pointerWidth;
  private int pointerHalfHeight;
  private byte[] uploadBytes;
  /**
   * Absolute index of the photo opened from the grid, used to pick from photoIds and photoUrls.
   */
  int photoIndex;
  private boolean[] selectedFlags;
  boolean commentPosting;
  int friendsAdded;
  ServerRequest serverRequest;
  Image capturedImage;
  VideoControl videoControl;
  Player player;
  private String captureUrl;
  private String photosDir;
  private String fileBase;
  private byte[] encodedCopy;
  byte[] saveBytes;
  private boolean savedFlag;
  private int photoW;
  private int photoH;
  private int navW;
  private int navH;
  private int scrollDownX;
  private int scrollUpX;
  private int scrollDownY;
  private int scrollUpY;
  /**
   * Vertical shift added to each grid photo when it is drawn and hit-tested. The arrow buttons
   * move it by 50 pixels.
   */
  int scrollY;
  private int nextX;
  private int nextY;
  private boolean nextPressed;
  int pageStart;
  private int rowMaxH;
  private int loadingTicks;
  private int loadingGap;
  /**
   * Last index drawn with an image in the most recent grid frame. Once it passes pageStart +
   * pageLength − 2, the page counts as loaded: the nav buttons show and photo taps are accepted.
   */
  private int lastDrawnIndex;

  /**
   * Loads every image and sprite set from the JAR, reads /store.txt, picks the camera locator and
   * chooses between pointer and keypad mode. A missing image surfaces as the IOException from
   * Image.createImage.
   */
  public PhotoManagerCanvas(MIDlet midlet) throws IOException {
      new Command("", Command.BACK, 0);
      this.buttonX = 0;
      this.buttonY = 0;
      this.leftX = 0;
      this.leftY = 0;
      this.buttonSize = 55;
      this.buttonFrame = 22;
      int[] frameSteps = new int[]{0, 2, 4, 6, 8, 10};
      int[] frameIds = new int[]{11, 12, 13, 21, 14};
      this.itemsPerRow = 5;
      boolean[] selectedItems = new boolean[]{false, false, false};
      int[] numOfItems = new int[]{1, 5, 6};
      // Entry 0 starts marked for keypad devices. Pointer devices clear it at the end of the
      // constructor, so no entry looks pressed.
      this.menuClicked = new boolean[]{true, false, false, false, false, false, false, false, false};
      this.menuIds = new int[]{1, 3, 4, 5, 2, 7, 1, 5, 6};
      this.hitW = new int[this.menuSize + 3];
      this.hitH = new int[this.menuSize + 3];
      this.menuActionIndex = 0;
      this.searchCommand = new Command("Search ", Command.SCREEN, 1);
      this.searchBackCommand = new Command("back ", Command.BACK, 0);
      this.tagForm = new Form("Enter Freinds name");
      this.commentForm = new Form("Type Message");
      this.tagBackCommand = new Command("back ", Command.BACK, 0);
      new ChoiceGroup("tag friend", Choice.MULTIPLE);
      this.postCommentCommand = new Command("PostComment ", Command.OK, 0);
      this.commentBackCommand = new Command("Back ", Command.BACK, 0);
      this.tagging = false;
      this.srchBackCommand = new Command("BackFromSrch", Command.BACK, 0);
      this.albumOpen = false;
      this.pendingCount = 0;
      this.dotCount = 5;
      this.dotGap = 12;
      this.dotIndex = 0;
      this.encodedComment = "";
      new Form("Select Friends to tag");
      new Command("Back", Command.BACK, 0);
      String[] friendsList = new String[]{"Name1", "Name2", "Name3", "Name4", "Name5", "Name6"};
      this.rowX = 0;
      this.rowY = 0;
      this.actionW = 50;
      this.actionH = 50;
      this.actionPressed = new boolean[]{false, false, false, false, false, false, false, false, false, false};
      this.actionSlotCount = 10;
      this.rowGap = 38;
      this.actionX = new int[this.actionSlotCount];
      this.actionY = new int[this.actionSlotCount];
      this.dragStartX = 0;
      this.dragStartY = 0;
      this.dragEndX = 0;
      this.dragEndY = 0;
      this.dragCount = 0;
      String[] labels = new String[]{"Like", "tag", "Share", "unlike", "delete", "mno", "pqr", "ABC", "def", "ghi", "jkl"};
      this.infoBarX = 0;
      this.infoBarY = 0;
      this.centerX = 180;
      // Default tag point at the horizontal middle of the 360-wide layout. A tap on the photo in
      // tag mode replaces it.
      this.centerY = 213;
      this.tagHintTimer = 0;
      this.imageX = 0;
      this.imageY = 0;
      this.actionIds = new int[]{4, 5, 23, 13};
      boolean[] actionStates = new boolean[]{false, false, false, false};
      new Alert("INFO", " Message Cant be blank ", null, AlertType.INFO);
      this.backFrame = 21;
      this.nextFrame = 22;
      this.optionsFrame = 9;
      this.thumbStartX = 15;
      this.thumbW = 36;
      this.thumbH = 36;
      this.thumbGap = 20;
      this.uploadButtonX = 0;
      this.saveButtonX = 0;
      this.likeMode = false;
      this.undoX = 0;
      this.undoY = 0;
      this.noImages = false;
      this.cursorX = 0;
      this.cursorY = 0;
      this.albumCursorX = 0;
      this.albumCursorY = 0;
      this.galleryCursorX = 0;
      this.galleryCursorY = 0;
      this.selectedCount = 0;
      int[][] falloff = new int[][]{{460, 476, 494, 516, 542, 579, 678, 579, 542, 516, 494, 476, 460}, {476, 493, 511, 533, 561, 599, 702, 599, 561, 533, 511, 493, 476}, {494, 511, 531, 554, 582, 622, 728, 622, 582, 554, 531, 511, 494}, {516, 533, 554, 578, 608, 649, 760, 649, 608, 578, 554, 533, 516}, {542, 561, 582, 608, 639, 682, 799, 682, 639, 608, 582, 561, 542}, {579, 599, 622, 649, 682, 728, 853, 728, 682, 649, 622, 599, 579}, {678, 702, 728, 760, 799, 853, 1000, 853, 799, 760, 728, 702, 678}, {579, 599, 622, 649, 682, 728, 853, 728, 682, 649, 622, 599, 579}, {542, 561, 582, 608, 639, 682, 799, 682, 639, 608, 582, 561, 542}, {516, 533, 554, 578, 608, 649, 760, 649, 608, 578, 554, 533, 516}, {494, 511, 531, 554, 582, 622, 728, 622, 582, 554, 531, 511, 494}, {476, 493, 511, 533, 561, 599, 702, 599, 561, 533, 511, 493, 476}, {460, 476, 494, 516, 542, 579, 678, 579, 542, 516, 494, 476, 460}};
      this.embossKernel = new int[][]{{-2, -1, 0}, {-1, 1, 1}, {0, 1, 2}};
      int[][] convolute = new int[][]{{-2, -1, 0}, {-1, 1, 1}, {0, 1, 1}};
      this.palette = new int[][]{{255, 0, 153}, {243, 243, 21}, {13, 245, 44}, {255, 102, 0}, {100, 153, 0}, {221, 0, 72}, {180, 49, 244}, {255, 153, 0}, {0, 255, 255}, {0, 128, 255}, {255, 40, 40}, {255, 65, 46}, {255, 52, 52}, {78, 238, 148}, {0, 255, 0}, {107, 142, 35}, {255, 255, 6}, {255, 153, 18}, {238, 197, 145}, {255, 127, 0}};
      this.tints = new int[][]{{128, 64, 64}, {128, 0, 0}, {64, 0, 0}, {128, 64, 0}, {0, 64, 64}, {0, 72, 72}, {0, 64, 128}, {0, 0, 128}, {157, 51, 0}, {113, 0, 56}, {128, 0, 128}, {64, 0, 64}, {64, 0, 128}, {106, 53, 0}, {0, 0, 64}, {82, 88, 3}, {0, 63, 125}, {53, 0, 53}, {55, 55, 28}, {0, 98, 0}};
      this.sliderIndex = 0;
      this.sliderOffset = 20;
      this.okW = 0;
      this.okH = 0;
      this.uploadFrame = 2;
      this.uploadPressed = false;
      this.saveFrame = 7;
      this.savePressed = false;
      // Built from uploadFrame and saveFrame, so it must come after those two are set; placed
      // earlier it would capture their default zeros.
      this.tabIds = new int[]{this.uploadFrame, this.saveFrame};
      this.tabPressed = new boolean[]{false, false, false};
      this.tabStartX = 60;
      this.galleryUndoX = 0;
      this.galleryUndoY = 0;
      this.undoFrameW = 76;
      this.shareReturnMode = 40;
      this.updateReturnMode = 42;
      this.tagReturnMode = 41;
      this.albumListClosed = false;
      this.bottomHitW = 0;
      this.bottomHitH = 0;
      this.itemHitW = 0;
      this.itemHitH = 0;
      this.pageLength = 0;
      this.lastPageLength = 0;
      this.sliderVisible = false;
      this.processing = false;
      new Command("back", Command.BACK, 0);
      this.statusType = 0;
      this.pageNumber = 0;
      new Command("More..", Command.SCREEN, 0);
      this.dragX = 0;
      this.dragY = 0;
      this.friendsLoaded = false;
      this.tagMode = false;
      this.shareMode = false;
      this.scrollOffset = 0;
      boolean[] extraFlags = new boolean[]{false, false, false, false, false};
      this.thumbPressed = new boolean[]{false, false, false, false, false, false};
      this.keyUpPressed = false;
      this.keyDownPressed = false;
      this.keyLeftPressed = false;
      this.keyRightPressed = false;
      this.keyFirePressed = false;
      this.softLeftPressed = false;
      this.softRightPressed = false;
      this.keyPoundPressed = false;
      this.cursorOffsetX = 0;
      this.cursorOffsetY = 0;
      this.galleryOffsetX = 0;
      this.galleryOffsetY = 0;
      this.cursorStep = 5;
      new Command("Search", Command.OK, 1);
      new ChoiceGroup("Share Photo", Choice.POPUP);
      new Command("back", Command.BACK, 0);
      this.photoIndex = 0;
      new Form("Search Friend");
      new Form("Comment");
      this.commentPosting = false;
      this.friendsAdded = 0;
      new Command("choice", Command.ITEM, 0);
      String[] actionNames = new String[]{"Like", "Comm", "Tag", "Share"};
      this.photoW = 0;
      this.photoH = 0;
      this.scrollUpX = 0;
      this.scrollUpY = 0;
      this.scrollY = 0;
      this.nextX = 0;
      this.nextY = 0;
      this.rowMaxH = 0;
      this.loadingTicks = 0;
      this.loadingGap = 30;
      new Form("Thumb pics");
      this.midlet = midlet;
      // Gives the canvas the whole display, which the fixed 360×640 layout and the percent helpers
      // expect.
      setFullScreenMode(true);
      this.storage = new Storage();
      Storage.get(3);
      this.platform = System.getProperty("microedition.platform");
      this.iconImage = Image.createImage("/icon.png");
      this.pointerImage = Image.createImage("/pointer.png");
      this.headerImage = Image.createImage("/photomanger.png");
      this.logoImage = Image.createImage("/logo.png");
      this.aboutText = Image.createImage("/aboutus-text.png");
      this.titleImage = Image.createImage("/photomanager.png");
      this.likeButton = Image.createImage("/likebtn.png");
      Image.createImage("/btnstrip.png");
      Image.createImage("/loading.png");
      this.upArrow = Image.createImage("/up-arrow.png");
      this.undoButton = Image.createImage("/undobtn.png");
      // Each sprite set loads its .AF data and is built once. paint releases logoSprites and
      // splashSprites when the splash ends, since only the splash draws them.
      if (this.logoSprites == null) {
          this.logoSprites = new Sprite();
          this.logoSprites.init(Sprite.loadData("/logo.AF"), true);
          this.logoAnim = new Animation(this.logoSprites, 0);
      }
      if (this.splashSprites == null) {
          this.splashSprites = new Sprite();
          this.splashSprites.init(Sprite.loadData("/Splash.AF"), true);
      }
      if (this.menuBg == null) {
          this.menuBg = new Sprite();
          this.menuBg.init(Sprite.loadData("/menubg.AF"), true);
      }
      if (this.buttonSprites == null) {
          this.buttonSprites = new Sprite();
          this.buttonSprites.init(Sprite.loadData("/btn.AF"), true);
      }
      if (this.fontRenderer == null) {
          this.fontRenderer = new BitmapFont(Sprite.loadData("/Font.AF"), "0123456789!@$%&()/,:.+=-abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ", true);
      }
      if (this.menuButtons == null) {
          this.menuButtons = new Sprite();
          this.menuButtons.init(Sprite.loadData("/menubtn.AF"), true);
      }
      if (this.aboutSprites == null) {
          this.aboutSprites = new Sprite();
          this.aboutSprites.init(Sprite.loadData("/aboutus.AF"), true);
      }
      readStoreConfig();
      // The camera locator depends on system properties. Without video capture support captureUrl
      // stays null, so opening the camera from the menu fails and the "not supported" dialog
      // appears.
      String videoCapture = System.getProperty("supports.video.capture");
      if ((videoCapture != null) && (videoCapture.equals("true"))) {
          if (!supportsVideoSnapshot()) {
              this.captureUrl = "capture://image";
          }
          if (supportsVideoSnapshot()) {
              this.captureUrl = "capture://video";
          }
      }
      this.effectStrip = Image.createImage("/effects_strip.png");
      this.effectStripBg = Image.createImage("/effect_strip_bg.png");
      this.effectStripBg.getWidth();
      this.effectStripBg.getHeight();
      // Pointer devices use direct taps. Otherwise paint draws pointerImage as a cursor at a fixed
      // point plus the cursor offsets, and both pointer handlers do nothing.
      if (hasPointerEvents()) {
          this.pointerEnabled = true;
          this.menuClicked[0] = false;
          return;
      }
      this.pointerEnabled = false;
  }

  /**
   * Shows an ad by passing a zone id and the placement "end" to AdZone in a Hashtable. Called from
   * menu entry 5.
   */
  private void showAdZone() {
      Hashtable hash = new Hashtable();
      hash.put("zoneId", "YOUR_END_ZONE_ID");
      hash.put("showAt", "end");
      new AdZone(midlet, hash);
  }

  /**
   * Drops the references to the working pixel arrays, so the next prepareBuffers allocates new
   * ones sized to the next image. uploadPixels is not among them; the menu's album entry clears it
   * separately.
   */
  private void clearImageBuffers() {
      if (this.currentPixels != null) {
          this.currentPixels = null;
      }
      if (this.originalPixels != null) {
          this.originalPixels = null;
      }
      if (this.backupPixels != null) {
          this.backupPixels = null;
      }
      if (this.scratchPixels != null) {
          this.scratchPixels = null;
      }
      if (this.savedOriginal != null) {
          this.savedOriginal = null;
      }
      if (this.savedEdited != null) {
          this.savedEdited = null;
      }
      if (this.previewPixels != null) {
          this.previewPixels = null;
      }
      if (this.snapshotPixels != null) {
          this.snapshotPixels = null;
      }
  }

  /**
   * Fills the photo-view buffers from img. Arrays that already exist are reused, so they must
   * match img's size, which is why leaving the photo view clears them first. Because scratchPixels
   * is null again after each call, every call re-reads img and resets both originalPixels and
   * backupPixels, discarding earlier edits. It also sets usingImage, so paint keeps showing the
   * Image until an effect runs.
   */
  private void prepareBuffers(Image img) {
      this.usingImage = true;
      if (this.currentPixels == null) {
          this.currentPixels = new int[img.getWidth() * img.getHeight()];
      }
      if (this.originalPixels == null) {
          this.originalPixels = new int[img.getWidth() * img.getHeight()];
      }
      if (this.backupPixels == null) {
          this.backupPixels = new int[img.getWidth() * img.getHeight()];
      }
      if (this.scratchPixels == null) {
          this.scratchPixels = new int[img.getHeight() * img.getWidth()];
          // A scanlength equal to the width lays rows back to back, giving the index y × width + x
          // that the filters use.
          img.getRGB(this.scratchPixels, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
          this.currentPixels = this.scratchPixels;
          // Both copies start equal; backupPixels then stays untouched as the restore point for
          // effects and undo.
          System.arraycopy(this.currentPixels, 0, this.backupPixels, 0, this.currentPixels.length);
          System.arraycopy(this.currentPixels, 0, this.originalPixels, 0, this.currentPixels.length);
          this.scratchPixels = null;
      }
  }

  // Reads the KEY-value# entries of /store.txt
  private void readStoreConfig() {
      // Bytes are cast straight to char, one per byte, so the file must hold single-byte text. A
      // failed read is ignored, and parsing then runs on whatever storeText holds.
      InputStream is = getClass().getResourceAsStream("/store.txt");
      StringBuffer strBuffer = new StringBuffer();
      try {
          while (true) {
              int i = is.read();
              if (i == -1) {
                  break;
              }
              strBuffer.append((char) i);
          }
          this.storeText = strBuffer.toString();
          is.close();
      } catch (Exception localException) {
      }
      // Each value runs from just after "KEY-" to the next '#'. For "STORE-12#FACEBOOK-x#",
      // startIndex = 0 + 6 = 6 and endIndex = 8, giving "12". Every key must be present and
      // followed by a '#'.
      int temp = this.storeText.indexOf("STORE-");
      this.startIndex = temp + "STORE-".length();
      this.endIndex = this.storeText.indexOf("#", this.startIndex);
      this.storeId = this.storeText.substring(this.startIndex, this.endIndex);

      temp = this.storeText.indexOf("FACEBOOK-");
      this.startIndex = temp + "FACEBOOK-".length();
      this.endIndex = this.storeText.indexOf("#", this.startIndex);
      this.facebookUrl = this.storeText.substring(this.startIndex, this.endIndex);

      // The LEADER, SPARKY and GREEDY values are parsed into locals and not kept.
      temp = this.storeText.indexOf("LEADER-");
      this.startIndex = temp + "LEADER-".length();
      this.endIndex = this.storeText.indexOf("#", this.startIndex);
      String leaderId = this.storeText.substring(this.startIndex, this.endIndex);

      temp = this.storeText.indexOf("MOREGAMES-");
      this.startIndex = temp + "MOREGAMES-".length();
      this.endIndex = this.storeText.indexOf("#", this.startIndex);
      this.moreGamesUrl = this.storeText.substring(this.startIndex, this.endIndex);

      temp = this.storeText.indexOf("SPARKY-");
      this.startIndex = temp + "SPARKY-".length();
      this.endIndex = this.storeText.indexOf("#", this.startIndex);
      String sparkyId = this.storeText.substring(this.startIndex, this.endIndex);

      temp = this.storeText.indexOf("GREEDY-");
      this.startIndex = temp + "GREEDY-".length();
      this.endIndex = this.storeText.indexOf("#", this.startIndex);
      String greedyId = this.storeText.substring(this.startIndex, this.endIndex);
  }

  /**
   * Concatenates Integer.toHexString chunks until at least length characters exist, then cuts to
   * length. A chunk has 1 to 8 digits because leading zeros are dropped, so length 50 takes at
   * least seven chunks. The login screen stores the result as the user's id when none exists.
   */
  private static String randomHexString(int length) {
      Random myRand = new Random();
      StringBuffer buffer = new StringBuffer();
      while (buffer.length() < length) {
          String randomString = Integer.toHexString(myRand.nextInt());
          buffer.append(randomString);
      }
      return buffer.toString().substring(0, length);
  }

  /**
   * Returns a value in min..max by taking a non-negative random number modulo the range size and
   * adding min. For 1..100000 the range is 100000, so 123456789 gives 56789 + 1 = 56790.
   */
  private static int randomInt(int min, int max) {
      Random rand = new Random();
      int randomNum = Math.abs(rand.nextInt());
      if (randomNum < 0) {
          randomNum = -randomNum;
      }
      return randomNum % (max - min + 1) + min;
  }

  /**
   * Draws a blue message box with a white 2-pixel rim and records where its buttons sit.
   * buttonX/buttonY and leftX/leftY are read by later hit tests, so a dialog must be painted
   * before taps on it resolve. The text always wraps in a fixed band starting at percentX(15) = 54
   * with width percentX(63) = 226, whatever startX is. includeHeader first clears the screen and
   * draws the top bar, and showProgress adds the dot row.
   */
  public final void drawDialog(Graphics g, String message, int startX, int startY, int width, int height, Sprite okButtonSprites, Sprite spritesB, boolean showProgress, boolean includeHeader) {
      if (includeHeader) {
          g.setColor(226, 226, 226);
          g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
          drawTopBar(g);
      }
      g.setColor(255, 255, 255);
      g.fillRoundRect(startX - 2, startY - 2, width + 4, height + 4, 3, 3);
      g.setColor(93, 123, 194);
      g.fillRoundRect(startX, startY, width, height, 3, 3);
      this.fontRenderer.drawWrapped(g, message, percentX(15), startY, percentX(63), height, 65);
      if (okButtonSprites == null) {
          this.buttonX = percentX(43);
      } else {
          this.buttonX = percentX(53);
      }
      // Half the button height, so a button placed at startY + height − offsetY straddles the
      // box's bottom edge. Example: startY = percentY(30) = 192 and height = percentY(45) = 288
      // put it at y = 480 − offsetY.
      int offsetY = this.buttonSprites.frameHeight(this.buttonFrame) / 2;
      // Outside state 19, dialogs for statusType 16 or the three return modes move the button down
      // to percentY(89) = 569 on keypad devices.
      if (AppState.state != 19 && ((statusType == 16) || (statusType == this.updateReturnMode) || (statusType == this.tagReturnMode) || (statusType == this.shareReturnMode))) {
          if (!this.pointerEnabled) {
              this.buttonY = percentY(89);
          } else {
              this.buttonY = (startY + height - offsetY);
          }
      } else {
          this.buttonY = (startY + height - offsetY);
      }
      this.leftX = percentX(43);
      if ((statusType != 16) && (statusType != this.updateReturnMode) && (statusType != this.tagReturnMode) && (statusType != this.shareReturnMode)) {
          this.leftY = (startY + height - offsetY);
      } else if (!this.pointerEnabled) {
          this.leftY = percentY(89);
      } else {
          this.leftY = (startY + height - offsetY);
      }
      // Only this branch draws a button: frame buttonFrame / 2 = 11 at percentX(40) = 144. This is
      // why hit tests measure frameHeight(11), and why a null okButtonSprites leaves the dialog
      // without a visible button.
      if (okButtonSprites != null) {
          this.buttonX = percentX(40);
          this.buttonY = (startY + height - offsetY);
          this.buttonSprites.drawFrame(g, this.buttonFrame / 2, 0, this.buttonX, this.buttonY, 0);
      }
      if (showProgress) {
          drawProgressDots(g);
      }
  }

  // Row of squares with one highlighted square that advances on each repaint
  private void drawProgressDots(Graphics g) {
      // Squares start at (108, 230) and step 15 + 12 = 27 pixels, so the five sit at x = 108, 135,
      // 162, 189 and 216.
      int dotX = percentX(30);
      int dotY = percentY(36);
      int[] dotPositions = new int[this.dotCount];
      for (int i = 0; i < this.dotCount; i++) {
          setBlueColor(g);
          g.fillRect(dotX, dotY, 15, 15);
          dotPositions[i] = dotX;
          dotX += 15 + this.dotGap;
      }
      // dotIndex runs 0..4, highlighting one square per frame. The frame after the fifth square
      // draws no highlight and resets the index, giving a six-frame cycle.
      if (this.dotIndex < this.dotCount) {
          g.setColor(255, 255, 255);
          g.fillRect(dotPositions[this.dotIndex], dotY, 15, 15);
          this.dotIndex++;
          return;
      }
      this.dotIndex = 0;
  }

  /**
   * Returns the app to the menu and asks the platform to open the update page, passing the stored
   * id (Storage slot 3) as uid. If the platform cannot handle the request, the stack trace is
   * printed and the menu stays.
   */
  private void openUpdatePage() {
      AppState.state = 3;
      this.fbUid = Storage.get(3);
      try {
          String updateUrl = "http://photoapp.example/fbmanager/update_new.php?uid=" + this.fbUid;
          this.midlet.platformRequest(updateUrl);
      } catch (ConnectionNotFoundException e) {
          e.printStackTrace();
      }
  }

  /**
   * Blue band over the top 13% (83 pixels) with the header image at (108, 32). In the grid it is
   * drawn after the photos, so photos scrolled upward pass beneath it.
   */
  private void drawTopBar(Graphics g) {
      setBlueColor(g);
      g.fillRect(0, 0, percentX(100), percentY(13));
      g.drawImage(this.headerImage, percentX(30), percentY(5), 0);
  }

  /**
   * Draws the menu and stores each entry's rectangle in hitX/hitY/hitW/hitH. Both pointer handlers
   * use these in state 3, so the menu must be painted once before taps resolve.
   */
  private void drawMenu(Graphics g) {
      g.setColor(226, 226, 226);
      g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
      this.itemX = percentX(15);
      this.itemY = percentY(18);
      drawTopBar(g);
      this.bottomX = percentX(10);
      this.bottomY = percentY(89);
      setBlueColor(g);
      g.fillRect(0, percentY(87), percentX(100), percentY(15));

      // Entries 0–5 stack from (54, 115), moving down by frame height plus itemGap 20. Entries 6–8
      // run right from (36, 569) by frame width plus 30. Hit sizes come from frame 1 or frame 6 of
      // each sprite set rather than the drawn frame.
      for (int i = 0; i < this.menuIds.length; i++) {
          if (i < 6) {
              this.menuButtons.drawFrame(g, this.menuIds[i], this.menuClicked[i] ? 1 : 0, this.itemX, this.itemY, 0);
              this.hitX[i] = this.itemX;
              this.hitY[i] = this.itemY;
              this.itemHeight = this.menuButtons.frameHeight(1);
              this.itemHitW = this.menuButtons.frameWidth(1);
              this.itemHitH = this.itemHeight;
              this.hitW[i] = this.itemHitW;
              this.hitH[i] = this.itemHitH;
              this.itemY += this.itemHeight + this.itemGap;
          } else {
              this.buttonSprites.drawFrame(g, this.menuIds[i], this.menuClicked[i] ? 1 : 0, this.bottomX, this.bottomY, 0);
              this.hitX[i] = this.bottomX;
              this.hitY[i] = this.bottomY;
              this.bottomItemWidth = this.buttonSprites.frameWidth(6);
              this.bottomHitW = this.bottomItemWidth;
              this.bottomHitH = this.buttonSprites.frameHeight(6);
              this.hitW[i] = this.bottomHitW;
              this.hitH[i] = this.bottomHitH;
              this.bottomX += this.bottomItemWidth + 30;
          }
      }
  }

  /**
   * Builds a fresh friend-search form each time, so earlier search results are gone. Its Tag or
   * Share command is the same tagActionCommand field, and commandAction tells the two apart by
   * tagMode, so callers set tagMode and shareMode before calling.
   */
  private void showTagFriendForm() {
      tagForm = new Form("Please enter atleast three words");

      // Search text is limited to 10 characters.
      findField = new TextField("Find", "", 10, TextField.ANY);
      // EXCLUSIVE lets at most one entry be selected, so one use of the tag action sends at most
      // one tag or share.
      friendChoice = new ChoiceGroup("Select Friend", Choice.EXCLUSIVE);

      tagForm.append(findField);
      tagForm.append(friendChoice);
      friendChoice.append("Select All", null);
      tagForm.addCommand(searchCommand);
      tagForm.addCommand(tagBackCommand);
      if (shareMode) {
          tagActionCommand = new Command("Share", Command.SCREEN, 0);
      } else {
          tagActionCommand = new Command("Tag", Command.SCREEN, 0);
      }
      tagForm.addCommand(tagActionCommand);
      tagForm.setCommandListener(this);
      tagForm.setItemStateListener(this);
      Display.getDisplay(this.midlet).setCurrent(tagForm);
  }

  /**
   * Asks the app server for the stored user's album list (Storage slot 3), after resetting
   * albumOpen and albumListClosed. responseType 2 and execute(2) are passed to ServerRequest, and
   * a failure while building the request switches to the dialog state 20.
   */
  public final void requestAlbum() {
      this.userId = Storage.get(3);
      albumListClosed = false;
      albumOpen = false;
      try {
          String url = "http://www.photoapp.example/fbmanager/response.php?uid=" + userId;
          serverRequest = new ServerRequest(url, true, this.midlet, this, 0);
          serverRequest.responseType = 2;
          serverRequest.execute(2);
      } catch (Exception e) {
          AppState.state = 20;
      }
  }

  private static void setBlueColor(Graphics g) {
      g.setColor(60, 110, 170);
  }

  /**
   * Nearest-neighbour scaling that keeps the aspect ratio: 400×300 at width 80 becomes 80×60. Each
   * output pixel is made by clipping to its 1×1 cell and drawing the whole source shifted so that
   * source pixel (dx, dy) lands there. For x = 10, dx = 10 × 400 / 80 = 50, so the source is drawn
   * at x − 50 = −40. The cost is one drawImage per output pixel.
   */
  public static Image scaleImage(Image src, int targetWidth) {
      int sourceWidth = src.getWidth();
      int sourceHeight = src.getHeight();
      int resultWidth = targetWidth;
      int resultHeight = targetWidth * sourceHeight / sourceWidth;
      if (targetWidth == -1) {
          resultWidth = resultHeight * sourceWidth / sourceHeight;
      }
      Image temp = Image.createImage(resultWidth, resultHeight);
      Graphics g = temp.getGraphics();

      for (int y = 0; y < resultHeight; y++) {
          for (int x = 0; x < resultWidth; x++) {
              g.setClip(x, y, 1, 1);
              int dx = x * sourceWidth / resultWidth;
              int dy = y * sourceHeight / resultHeight;
              g.drawImage(src, x - dx, y - dy, Graphics.LEFT | Graphics.TOP);
          }
      }
      // createImage(Image) turns the mutable drawing surface into an immutable image.
      return Image.createImage(temp);
  }

  /**
   * Sends the text of commentField, percent-encoded, to the Comments edge of the current photo
   * with the stored access token, using execute(3). commentField must already exist; the comment
   * form creates it before this can run.
   */
  private void postComment() {
      if (this.commentField.getString() != null) {
          this.encodedComment = urlEncode(this.commentField.getString());
          this.serverRequest = new ServerRequest("https://graph.facebook.com/" + this.photoIds[photoIndex] + "/Comments?access_token=" + AppState.accessToken + "&&message=" + this.encodedComment + "", true, this.midlet, this, 0);
          this.serverRequest.execute(3);
      }
  }

  /**
   * Draws the six effect thumbnails. Cell i is the 36-pixel slice at x = i × 36 of effectStrip,
   * placed at x = 15 + i × 56 (15, 71, 127, 183, 239, 295) and y = percentY(12) = 76. These are
   * the same rectangles the pointer handlers test.
   */
  private void drawEffectStrip(Graphics g) {
      // Clearing these every frame means the save tab and the options button show their pressed
      // frame only until the next paint.
      optionsPressed = false;
      this.tabPressed[1] = false;
      for (int i = 0; i < 6; i++) {
          boolean pressState = this.thumbPressed[i];
          g.drawRegion(this.effectStrip, i * this.thumbW, 0, this.thumbH, this.thumbH, 0, this.thumbStartX + i * (this.thumbW + this.thumbGap), percentY(12), 0);
      }
  }

  /**
   * Copies all of src into dst when src exists; dst must be at least as long. Used to restore a
   * base image before an effect is applied.
   */
  private static void copyInto(int[] src, int[] dst) {
      if (src != null) {
          System.arraycopy(src, 0, dst, 0, src.length);
      }
  }

  /**
   * Same copy as copyInto, used by undo to put the base image back into the drawn buffer.
   */
  private static void copyBack(int[] src, int[] dst) {
      if (src != null) {
          System.arraycopy(src, 0, dst, 0, src.length);
      }
  }

  /**
   * Rewrites the inner pixels in place, skipping the one-pixel border, with AppState.imageWidth as
   * the row length. Ids: 1 weighted grey, 2 inverse, 3 steps of 45, 4 values above 127 folded
   * down, 5 warm tone. Any other id leaves the pixels as they are. Clearing usingImage makes paint
   * show the array.
   */
  private void applyFilter(int id, int[] pixels) {
      usingImage = false;
      for (int y = 1; y < AppState.imageHeight - 1; y++) {
          for (int x = 1; x < AppState.imageWidth - 1; x++) {
              int alpha = pixels[y * AppState.imageWidth + x] >>> 24;
              int r = pixels[y * AppState.imageWidth + x] >> 16 & 0xFF;
              int g = pixels[y * AppState.imageWidth + x] >> 8 & 0xFF;
              int b = pixels[y * AppState.imageWidth + x] & 0xFF;
              switch (id) {
                  case 1:
                      // Weights 30/59/11: (200, 100, 50) gives 60 + 59 + 5 = 124 on all three
                      // channels.
                      r = g = b = r * 30 / 100 + g * 59 / 100 + b * 11 / 100 & 0xFF;
                      break;
                  case 2:
                      r = 255 - r;
                      g = 255 - g;
                      b = 255 - b;
                      break;
                  case 3:
                      // Rounds each channel down to a multiple of 45: 200 → 180, 100 → 90, 44 → 0.
                      int r1 = r - r % 45;
                      int g1 = g - g % 45;
                      int b1 = b - b % 45;
                      if (r1 > 255) {
                          r1 = 255;
                      }
                      if (r1 < 0) {
                          r1 = 0;
                      }
                      if (g1 > 255) {
                          g1 = 255;
                      }
                      if (g1 < 0) {
                          g1 = 0;
                      }
                      if (b1 > 255) {
                          b1 = 255;
                      }
                      if (b1 < 0) {
                          b1 = 0;
                      }
                      pixels[y * AppState.imageWidth + x] = (alpha << 24 | r1 << 16 | g1 << 8 | b1);
                      continue;
                  case 4:
                      // Mirrors values above 127 around 255, so 200 → 55 and 255 → 0, leaving
                      // every channel at most 127.
                      if (r > 127) {
                          r = 255 - r;
                      }
                      if (g > 127) {
                          g = 255 - g;
                      }
                      if (b > 127) {
                          b = 255 - b;
                      }
                      break;
                  case 5:
                      // Takes the grey average, then lifts red and green and lowers blue. (200,
                      // 100, 50) gives avg 116, so r = 236, g = 156 and b = 116 − 90 = 26, each
                      // kept within 0..255.
                      int avg = (r + g + b) / 3;
                      r = g = b = avg;
                      r = avg + 120;
                      g = avg + 40;
                      if (r > 255) {
                          r = 255;
                      }
                      if (g > 255) {
                          g = 255;
                      }
                      if (b > 255) {
                          b = 255;
                      }
                      if (r <= 79) {
                          r = 255;
                      }
                      if (g <= 39) {
                          g = 255;
                      }
                      b -= 90;
                      if (b < 0) {
                          b = 0;
                      }
                      if (b > 255) {
                          b = 255;
                      }
                      pixels[y * AppState.imageWidth + x] = (alpha << 24 | r << 16 | g << 8 | b);
                      continue;
                  default:
                      continue;
              }
              pixels[y * AppState.imageWidth + x] = (alpha << 24 | r << 16 | g << 8 | b);
          }
      }
  }

  // Tint slider with up and down arrows
  private void drawControls(Graphics g, int mode) {
      // Places the slider at x = percentX(90) + sliderOffset = 324 + offset and y = 192. The up
      // arrow sits 33 pixels above it, and the down arrow (the same image turned 180°) sits just
      // below the 100-pixel column. These positions feed the arrow hit tests.
      this.sliderX = percentX(90) + this.sliderOffset;
      this.sliderY = percentY(30);
      this.upX = (this.sliderX - 8);
      this.upY = (this.sliderY - 33);
      this.downX = this.upX;
      this.downY = (this.sliderY + 100 + 3);

      // Twenty 5-pixel swatches, one per tints row, which is why the column is 100 pixels tall.
      for (int i = 0; i < 20; i++) {
          g.setColor(this.tints[i][0], this.tints[i][1], this.tints[i][2]);
          g.fillRect(this.sliderX, this.sliderY + i * 5, 15, 5);
      }
      if (this.sliderUpPressed) {
          g.setColor(75, 75, 75);
      } else {
          g.setColor(0, 0, 0);
      }
      g.drawImage(this.upArrow, this.upX, this.upY, 0);
      if (this.sliderDownPressed) {
          g.setColor(75, 75, 75);
      } else {
          g.setColor(0, 0, 0);
      }
      g.drawRegion(this.upArrow, 0, 0, this.upArrow.getWidth(), this.upArrow.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT180, this.downX, this.downY, 0);

      // Double outline around swatch sliderIndex, at y = 192 + 5 × sliderIndex.
      g.setColor(255, 255, 255);
      g.drawRect(this.sliderX, this.sliderY + 5 * this.sliderIndex, 15, 5);
      g.drawRect(this.sliderX - 1, this.sliderY - 1 + 5 * this.sliderIndex, 17, 7);
  }

  /**
   * Turns each inner pixel into its grey average, then adds tints[id] and caps at 255. Grey 100
   * with {128, 64, 64} becomes (228, 164, 164). Border pixels keep their colour, and id must be
   * 0..19.
   */
  private void applyTint(int id, int[] pixels) {
      usingImage = false;
      for (int y = 1; y < AppState.imageHeight - 1; y++) {
          for (int x = 1; x < AppState.imageWidth - 1; x++) {
              int alpha = pixels[y * AppState.imageWidth + x] >>> 24;
              int r = pixels[y * AppState.imageWidth + x] >> 16 & 0xFF;
              int g = pixels[y * AppState.imageWidth + x] >> 8 & 0xFF;
              int b = pixels[y * AppState.imageWidth + x] & 0xFF;
              int avg = (r + g + b) / 3;
              r = g = b = avg;
              r += this.tints[id][0];
              g += this.tints[id][1];
              b += this.tints[id][2];
              if (r > 255) {
                  r = 255;
              }
              if (g > 255) {
                  g = 255;
              }
              if (b > 255) {
                  b = 255;
              }
              pixels[y * AppState.imageWidth + x] = (alpha << 24 | r << 16 | g << 8 | b);
          }
      }
  }

  // 3x3 emboss convolution from source into dest
  private void convolve(int[] source, int[] dest) {
      usingImage = false;
      int colorR = 0;
      int colorG = 0;
      int colorB = 0;
      // Reads only source and writes only dest, so the two must be different arrays; otherwise
      // later pixels would see already-embossed neighbours. Callers pass backupPixels →
      // originalPixels and previewPixels → savedEdited.
      for (int y = 1; y < AppState.imageHeight - 1; y++) {
          for (int x = 1; x < AppState.imageWidth - 1; x++) {
              int alpha = source[y * AppState.imageWidth + x] >>> 24;
              for (int row = -1; row < 2; row++) {
                  for (int col = -1; col < 2; col++) {
                      int pr = source[(y + row) * AppState.imageWidth + (x + col)] >> 16 & 0xFF;
                      int pg = source[(y + row) * AppState.imageWidth + (x + col)] >> 8 & 0xFF;
                      int pb = source[(y + row) * AppState.imageWidth + (x + col)] & 0xFF;
                      // A flat area of grey 100 stays 100 because the weights sum to 1. A bright
                      // upper-left against a dark lower-right drives the sum negative, and it
                      // clamps to 0.
                      colorR += pr * this.embossKernel[row + 1][col + 1];
                      colorG += pg * this.embossKernel[row + 1][col + 1];
                      colorB += pb * this.embossKernel[row + 1][col + 1];
                  }
              }
              if (colorR < 0) {
                  colorR = 0;
              }
              if (colorG < 0) {
                  colorG = 0;
              }
              if (colorB < 0) {
                  colorB = 0;
              }
              if (colorR > 255) {
                  colorR = 255;
              }
              if (colorG > 255) {
                  colorG = 255;
              }
              if (colorB > 255) {
                  colorB = 255;
              }
              dest[y * AppState.imageWidth + x] = (alpha << 24 | colorR << 16 | colorG << 8 | colorB);
              // The sums are declared outside the loops, so they are zeroed here before the next
              // pixel.
              colorR = 0;
              colorG = 0;
              colorB = 0;
              this.savedEdited = dest;
          }
      }
  }

  /**
   * Draws the screen for AppState.state and, as a side effect, records the button and image
   * positions the pointer handlers test. States without a case draw nothing.
   */
  public final void paint(Graphics g) {
      // Kept so helpers can reach the current Graphics; it is valid only during this call.
      this.paintGraphics = g;
      switch (AppState.state) {
          case 1:
              g.setColor(255, 255, 255);
              g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
              g.setColor(0, 0, 0);

              // Splash timing at 40 ms a frame: the logo animation runs for ticks 0–59 (about 2.4
              // s), the blue title screen for ticks 60–100, and tick 101 frees the splash sprites
              // and moves to the instructions (state 10).
              if (this.splashTimer < 60) {
                  this.logoAnim.draw(g, percentX(15), percentY(47), 0, false);
              } else if ((this.splashTimer >= 60) && (this.splashTimer <= 100)) {
                  // Released once, at the switch to the title screen, because the animation is not
                  // drawn again.
                  if (this.splashTimer == 60) {
                      this.logoSprites.release();
                      this.logoSprites = null;
                  }
                  setBlueColor(g);
                  g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
                  g.drawImage(this.logoImage, percentX(10), percentY(15), 0);
                  g.drawImage(this.titleImage, percentX(10), percentY(70), 0);
              } else {
                  this.splashTimer = 0;
                  this.splashSprites.release();
                  this.splashSprites = null;
                  AppState.state = 10;
              }
              this.splashTimer += 1;
              return;
          case 3:
              drawMenu(g);
              return;
          case 9:
              // Login prompt with an OK button. The left-button position this dialog stores is
              // what pointerReleased tests in state 9.
              drawDialog(g, statusMessage, percentX(12), percentY(30), percentX(75), percentY(45), this.buttonSprites, null, false, true);
              break;
          case 10:
              // Stores the skip button's rectangle (144, 595, 80 × 33); pointerReleased tests it
              // after its switch.
              this.skipX = percentX(40);
              this.skipY = percentY(93);
              this.skipW = 80;
              this.skipH = 33;
              g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);

              drawDialog(g, "", percentX(3), percentY(2), percentX(95), percentY(98), null, null, false, false);
              this.fontRenderer.drawText(g, "INSTRUCTIONS", percentX(50) - this.fontRenderer.stringWidth("INSTRUCTIONS  ") / 2, percentY(2), 0);
              g.setColor(255, 255, 255);
              g.fillRect(percentX(49) - this.fontRenderer.stringWidth("INSTRUCTIONS  ") / 2, percentY(5), this.fontRenderer.stringWidth("INSTRUCTIONS  "), 2);
              this.fontRenderer.drawWrapped(g, this.instructions[0], percentX(7), percentY(8), percentX(80), percentY(80), 0);
              this.fontRenderer.drawWrapped(g, this.instructions[1], percentX(7), percentY(19), percentX(80), percentY(80), 0);
              this.fontRenderer.drawWrapped(g, this.instructions[2], percentX(7), percentY(32), percentX(80), percentY(80), 0);
              this.fontRenderer.drawWrapped(g, this.instructions[3], percentX(7), percentY(48), percentX(80), percentY(80), 0);
              this.fontRenderer.drawWrapped(g, this.instructions[4], percentX(7), percentY(57), percentX(80), percentY(80), 0);
              this.fontRenderer.drawWrapped(g, this.instructions[5], percentX(7), percentY(73), percentX(80), percentY(80), 0);
              if (!this.skipPressed) {
                  setBlueColor(this.paintGraphics);
                  g.fillRect(this.skipX, this.skipY, 75, 28);
                  g.setColor(255, 255, 255);
                  g.drawRect(this.skipX - 3, this.skipY - 3, 80, 33);
              } else {
                  setBlueColor(this.paintGraphics);
                  g.fillRect(this.skipX - 3, this.skipY - 3, 78, 33);
              }
              this.fontRenderer.drawText(g, "SKIP", percentX(46), percentY(94), 0);
              return;
          case 12:
              // The loading dialog with moving dots appears only while AppState.loading is set.
              if (AppState.loading) {
                  drawDialog(g, statusMessage, percentX(12), percentY(30), percentX(75), percentY(35), null, null, true, true);
                  return;
              }
              break;
          case 20:
              drawDialog(g, statusMessage, percentX(10), percentY(30), percentX(80), percentY(40), this.buttonSprites, null, false, true);
              return;
          case 21:
              setBlueColor(g);
              g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
              g.drawImage(this.logoImage, percentX(10), percentY(10), 0);
              g.drawImage(this.aboutText, percentX(1), this.logoImage.getHeight() + percentY(8), 0);

              this.backX = percentX(2);
              this.backY = percentY(93);
              // The pressed look is chosen by the second argument: 0 while backPressed is set,
              // otherwise 1.
              this.buttonSprites.drawFrame(g, this.backFrame, this.backPressed ? 0 : 1, this.backX, this.backY, 0);
              return;
          case 22:
              setBlueColor(g);
              g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
              drawTopBar(g);
              this.fontRenderer.drawText(g, "CONCEPT BY:", 180 - this.fontRenderer.stringWidth("CONCEPT BY: ") / 2, percentY(20), 0);
              this.fontRenderer.drawText(g, "EXAMPLE MOBILE STUDIO", percentX(15), percentY(25), 0);
              this.fontRenderer.drawText(g, "ART & DESIGN BY:", percentX(50) - this.fontRenderer.stringWidth("ART & DESIGN BY: ") / 2, percentY(35), 0);
              this.fontRenderer.drawText(g, "ALEX MORGAN", percentX(50) - this.fontRenderer.stringWidth("ALEX MORGAN ") / 2, percentY(40), 0);
              this.fontRenderer.drawText(g, "SAM TAYLOR", percentX(50) - this.fontRenderer.stringWidth("SAM TAYLOR ") / 2, percentY(45), 0);
              this.fontRenderer.drawText(g, "DEVELOPED BY:", percentX(50) - this.fontRenderer.stringWidth("DEVELOPED BY: ") / 2, percentY(55), 0);
              this.fontRenderer.drawText(g, "JORDAN LEE", percentX(50) - this.fontRenderer.stringWidth("JORDAN LEE ") / 2, percentY(60), 0);
              this.fontRenderer.drawText(g, "CASEY BROWN", percentX(50) - this.fontRenderer.stringWidth("CASEY BROWN ") / 2, percentY(65), 0);
              this.fontRenderer.drawText(g, "ROBIN CLARKE", percentX(50) - this.fontRenderer.stringWidth("ROBIN CLARKE ") / 2, percentY(70), 0);
              this.fontRenderer.drawText(g, "DANA WHITE", percentX(50) - this.fontRenderer.stringWidth("DANA WHITE ") / 2, percentY(75), 0);

              this.backX = percentX(2);
              this.backY = percentY(93);
              this.buttonSprites.drawFrame(g, this.backFrame, this.backPressed ? 0 : 1, this.backX, this.backY, 0);
              return;
          case 23:
              // Photo view. Takes the OK size from the upload frame, then draws the image, top
              // buttons, like and comment counts, undo, action row, overlay dialogs and effect
              // strip in that order, so later items cover earlier ones.
              this.okW = this.buttonSprites.frameWidth(this.uploadFrame);
              this.okH = this.buttonSprites.frameHeight(this.uploadFrame);

              g.setColor(226, 226, 226);
              g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
              setBlueColor(g);
              g.fillRect(0, 0, percentX(100), percentY(13));

              this.imageX = percentX(0);
              this.imageY = percentY(10);
              this.imageW = AppState.imageWidth;
              this.imageH = AppState.imageHeight;
              // With no images only the notice is drawn and the rest of the view is skipped; its
              // OK button returns to the album list.
              if (this.noImages) {
                  drawDialog(g, "There is no image in this album. Go back to try again", percentX(10), percentY(25), percentX(80), percentY(40), this.buttonSprites, null, false, false);
                  break;
              }
              // Image source: workImage while usingImage is set, else the edited originalPixels,
              // else workImage again. drawRGB is cut to the rows that fit below imageY.
              if (this.usingImage) {
                  if (this.workImage != null) {
                      g.setColor(255, 255, 255);
                      g.fillRect(this.imageX - 4, this.imageY - 4, this.workImage.getWidth() + 8, this.workImage.getHeight() + 8);
                      g.drawImage(this.workImage, this.imageX, this.imageY, 0);
                  }
              } else if (this.originalPixels != null) {
                  g.setColor(255, 255, 255);
                  g.fillRect(this.imageX - 4, this.imageY - 4, AppState.imageWidth + 8, AppState.imageHeight + 8);
                  g.drawRGB(this.originalPixels, 0, AppState.imageWidth, this.imageX, this.imageY, AppState.imageWidth, Math.min(AppState.imageHeight, this.canvasHeight - this.imageY), true);
              } else {
                  g.setColor(255, 255, 255);
                  g.fillRect(this.imageX - 4, this.imageY - 4, this.workImage.getWidth() + 8, this.workImage.getHeight() + 8);
                  g.drawImage(this.workImage, this.imageX, this.imageY, 0);
              }
              this.optionsX = percentX(74);

              this.backX = percentX(5);
              this.backY = 15;
              this.navW = this.buttonSprites.frameWidth(this.backFrame / 2);
              this.navH = this.buttonSprites.frameHeight(this.backFrame / 2);
              this.buttonSprites.drawFrame(g, this.backFrame, this.backPressed ? 0 : 1, this.backX, this.backY, 0);
              this.topButtonY = percentY(0);
              this.uploadButtonX = percentX(22);
              this.saveButtonX = percentX(50);
              this.buttonSprites.drawFrame(g, this.uploadFrame, this.uploadPressed ? 0 : 1, this.uploadButtonX, this.topButtonY, 0);
              this.buttonSprites.drawFrame(g, this.saveFrame, this.savePressed ? 0 : 1, this.saveButtonX, this.topButtonY, 0);

              this.infoBarX = percentX(15);
              this.infoBarY = percentY(85);
              g.drawRegion(this.effectStripBg, 0, 0, this.effectStripBg.getWidth(), this.effectStripBg.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT90, this.infoBarX, this.infoBarY, 0);
              this.likeX = (this.infoBarX + 10);
              this.commentX = percentX(50);
              this.likeY = (this.infoBarY + 15);
              this.commentY = (this.infoBarY + 15);
              // likeButton holds two 22-pixel icons side by side. The left slice is drawn at the
              // like position and the right slice at the comment position.
              g.drawRegion(this.likeButton, 0, 0, 22, this.likeButton.getHeight(), 0, this.likeX, this.likeY, 0);
              g.drawRegion(this.likeButton, 22, 0, 22, this.likeButton.getHeight(), 0, this.commentX, this.commentY, 0);
              if (this.likeLengthText != null) {
                  g.drawString("  " + this.likeLengthText, this.infoBarX + 30, this.infoBarY + 12, 0);
              }
              if (this.commentLength != null) {
                  g.drawString(" " + this.commentLength, percentX(63), this.infoBarY + 12, 0);
              }
              // undoButton holds two 76-pixel frames; the left one is the pressed look.
              this.undoX = percentX(78);
              this.undoY = -1;
              if (this.undoPressed) {
                  g.drawRegion(this.undoButton, 0, 0, 76, this.undoButton.getHeight(), 0, this.undoX, this.undoY, 0);
              } else {
                  g.drawRegion(this.undoButton, 76, 0, 76, this.undoButton.getHeight(), 0, this.undoX, this.undoY, 0);
              }
              this.rowX = percentX(2);
              this.rowY = percentY(90);
              // Lays out the action row from (7, 576) in steps of actionW 50 + rowGap 38 = 88
              // pixels, storing each position for the hit tests.
              for (int i = 0; i < this.actionIds.length; i++) {
                  this.buttonSprites.drawFrame(g, this.actionIds[i], this.actionPressed[i] ? 0 : 1, this.rowX, this.rowY, 0);
                  this.actionX[i] = this.rowX;
                  this.actionY[i] = this.rowY;
                  this.rowX += this.actionW + this.rowGap;
              }
              // The processing dialog stays for 15 frames after an effect thumbnail is pressed,
              // counted by processTimer.
              if (this.processing) {
                  drawDialog(g, "Processing your image.Please wait for few seconds...", percentX(10), percentY(25), percentX(80), percentY(40), null, null, false, false);
                  this.processTimer += 1;
                  if (this.processTimer == 15) {
                      this.processTimer = 0;
                      this.processing = false;
                  }
              }
              // Result overlays stay until their OK button is tapped, which clears savedFlag and
              // the AppState posted flags. Only one of the like, comment and tag messages shows at
              // a time, in that priority.
              if (this.savedFlag) {
                  drawDialog(g, "Image saved to gallery", percentX(10), percentY(25), percentX(80), percentY(35), this.buttonSprites, null, false, false);
              }
              if (AppState.photoPosted) {
                  drawDialog(g, "Image Posted To your facebook Album", percentX(10), percentY(35), percentX(80), percentY(40), this.buttonSprites, null, false, false);
              }
              if (AppState.likePosted) {
                  this.statusMessage = "Your like posted successfully";
                  drawDialog(g, this.statusMessage, percentX(15), percentY(30), percentX(70), percentY(40), this.buttonSprites, null, false, false);
              } else if (AppState.commentPosted) {
                  this.statusMessage = "Your Comment posted successfully";
                  drawDialog(g, this.statusMessage, percentX(15), percentY(30), percentX(70), percentY(40), this.buttonSprites, null, false, false);
              } else if (AppState.tagPosted) {
                  this.statusMessage = "You have successfully tagged this pic.";
                  drawDialog(g, this.statusMessage, percentX(15), percentY(30), percentX(70), percentY(40), this.buttonSprites, null, false, false);
              }
              // While tag mode is armed, the hint dialog shows for the first 39 frames counted by
              // tagHintTimer.
              if (this.actionPressed[2]) {
                  this.tagHintTimer += 1;
                  if (this.tagHintTimer < 40) {
                      drawDialog(g, "Tag enabled.Please Click anywhere on Photo to tag it  ", percentX(10), percentY(30), percentX(75), percentY(40), null, null, false, false);
                  }
              }
              drawEffectStrip(g);
              // Slides the tint slider in by shrinking sliderOffset 2 pixels per frame until it
              // reaches 0.
              if (this.sliderVisible) {
                  if (this.sliderOffset != 0) {
                      this.sliderOffset -= 2;
                  }
                  drawControls(g, 2);
              }
              // On keypad devices the cursor image sits at (144, 256) plus the cursor offsets.
              if (!this.pointerEnabled) {
                  this.cursorX = (percentX(40) + this.cursorOffsetX);
                  this.cursorY = (percentY(40) + this.cursorOffsetY);
                  g.drawImage(this.pointerImage, this.cursorX, this.cursorY, 0);
              }
              return;
          case 25:
              // Gallery view (state 25). Works like the photo view, but draws savedOriginal while
              // usingImage and the edited savedEdited otherwise, with the upload and save tabs,
              // back and undo in the bottom bar.
              g.setColor(226, 226, 226);
              g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
              drawTopBar(g);

              this.imageX = percentX(0);
              this.imageY = percentY(10);
              if (this.usingImage) {
                  if (this.savedOriginal != null) {
                      g.setColor(255, 255, 255);
                      g.fillRect(this.imageX - 4, this.imageY - 4, AppState.imageWidth + 8, AppState.imageHeight + 8);
                      g.drawRGB(this.savedOriginal, 0, AppState.imageWidth, this.imageX, this.imageY, AppState.imageWidth, Math.min(AppState.imageHeight, this.canvasHeight - this.imageY), true);
                  }
              } else if (this.savedEdited != null) {
                  setBlueColor(g);
                  g.fillRect(this.imageX - 4, this.imageY - 4, AppState.imageWidth + 8, AppState.imageHeight + 8);
                  g.drawRGB(this.savedEdited, 0, AppState.imageWidth, this.imageX, this.imageY, AppState.imageWidth, Math.min(AppState.imageHeight, this.canvasHeight - this.imageY), true);
              }
              this.okW = 50;
              this.okH = 50;
              this.optionsX = percentX(50);
              this.topButtonY = percentY(88);
              setBlueColor(g);
              g.fillRect(0, percentY(87), percentX(100), this.menuButtons.frameHeight(0) + 10);
              for (int i = 0; i < this.tabIds.length; i++) {
                  this.buttonSprites.drawFrame(g, this.tabIds[i], this.tabPressed[i] ? 0 : 1, this.tabStartX + i * (this.buttonSprites.frameWidth(this.uploadFrame) + percentX(9)), percentY(90), 0);
              }
              this.backX = percentX(1);
              this.backY = percentY(92);
              this.buttonSprites.drawFrame(g, this.backFrame, this.backPressed ? 0 : 1, percentX(1), percentY(92), 0);
              this.galleryUndoX = percentX(78);
              this.galleryUndoY = percentY(90);
              if (this.undoPressed) {
                  g.drawRegion(this.undoButton, 0, 0, this.undoFrameW, this.undoButton.getHeight(), 0, this.galleryUndoX, this.galleryUndoY, 0);
              } else {
                  g.drawRegion(this.undoButton, this.undoFrameW, 0, this.undoFrameW, this.undoButton.getHeight(), 0, this.galleryUndoX, this.galleryUndoY, 0);
              }
              if (this.savedFlag) {
                  drawDialog(g, "Image saved to gallery", percentX(10), percentY(30), percentX(80), percentY(35), this.buttonSprites, null, false, false);
              }
              if (AppState.photoPosted) {
                  drawDialog(g, "Image Posted To your facebook Album", percentX(10), percentY(30), percentX(80), percentY(35), this.buttonSprites, null, false, false);
              }
              // The shared undoX/undoY take the gallery position, so the pointer handlers use one
              // undo rectangle for both views.
              this.undoX = this.galleryUndoX;
              this.undoY = this.galleryUndoY;
              drawEffectStrip(g);
              if (this.sliderVisible) {
                  if (this.sliderOffset != 0) {
                      this.sliderOffset -= 2;
                  }
                  drawControls(g, 2);
              }
              if (this.processing) {
                  drawDialog(g, "Processing your image.Please wait for few seconds...", percentX(10), percentY(25), percentX(80), percentY(40), null, null, false, false);
                  this.processTimer += 1;
                  if (this.processTimer == 15) {
                      this.processTimer = 0;
                      this.processing = false;
                  }
              }
              if (!this.pointerEnabled) {
                  this.galleryCursorX = (percentX(40) + this.galleryOffsetX);
                  this.galleryCursorY = (percentY(40) + this.galleryOffsetY);
                  g.drawImage(this.pointerImage, this.galleryCursorX, this.galleryCursorY, 0);
              }
              return;
          case 28:
              g.setColor(226, 226, 226);
              g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
              // Album grid: the page's photos are laid out two per row from (54, 160). Each row's
              // height is the taller of its pair, and rows are separated by gridGap 15.
              int currentX = percentX(15);
              int nextRowX = percentX(15);
              int currentY = percentY(25);

              // These arrays are sized by selectedCount but indexed by absolute photo index, so
              // selectedCount must exceed every index on the page.
              this.photoX = new int[this.selectedCount];
              this.photoY = new int[this.selectedCount];
              for (int i = this.pageStart; i < this.pageLength + this.pageStart; i++) {
                  if (this.pageImages[i] != null) {
                      this.photoW = this.pageImages[i].getWidth();
                      this.photoH = this.pageImages[i].getHeight();
                      g.drawImage(this.pageImages[i], currentX, currentY + this.scrollY, 0);
                      this.photoX[i] = currentX;
                      this.photoY[i] = currentY;
                      this.lastDrawnIndex = i;
                      currentX += this.pageImages[i].getWidth() + this.gridGap;
                      // Odd absolute indices end a row, and since pageStart is a multiple of 10
                      // each row starts at an even index. With 80×60 and 80×70 photos at indices 0
                      // and 1, the second sits at x = 54 + 80 + 15 = 149, and the next row starts
                      // at y = 160 + 70 + 15 = 245.
                      if (i % 2 != 0) {
                          currentX = nextRowX;
                          if (i > this.pageStart) {
                              if ((this.pageImages[(i - 1)] != null) && (this.pageImages[(i - 1)].getHeight() >= this.pageImages[i].getHeight())) {
                                  this.rowMaxH = this.pageImages[(i - 1)].getHeight();
                              } else {
                                  this.rowMaxH = this.pageImages[i].getHeight();
                              }
                          }
                          currentY += this.rowMaxH + this.gridGap;
                      }
                  } else {
                      setBlueColor(g);
                      // loadingTicks advances once per empty slot per frame and picks how many
                      // dots the loading text shows.
                      this.loadingTicks += 1;
                      if (this.loadingTicks < 20) {
                          g.drawString("loading..", currentX, currentY + this.scrollY + this.loadingGap / 2, 0);
                      } else if ((this.loadingTicks > 20) && (this.loadingTicks < 40)) {
                          g.drawString("loading...", currentX, currentY + this.scrollY + this.loadingGap / 2, 0);
                      } else {
                          g.drawString("loading.....", currentX, currentY + this.scrollY + this.loadingGap / 2, 0);
                          this.loadingTicks = 0;
                      }
                  }
              }
              drawTopBar(g);
              String message;
              // The nav buttons and the "tap" hint appear only when the last drawn index passes
              // pageStart + pageLength − 2. For pageStart 10 and pageLength 10, index 19 must have
              // an image.
              if (this.lastDrawnIndex > this.pageLength + this.pageStart - 2) {
                  this.backX = percentX(1);
                  this.backY = percentY(12);
                  this.navW = this.buttonSprites.frameWidth(this.backFrame / 2);
                  this.navH = this.buttonSprites.frameHeight(this.backFrame / 2);
                  this.buttonSprites.drawFrame(g, this.backFrame, this.backPressed ? 0 : 1, this.backX, this.backY, 0);

                  this.nextX = percentX(88);
                  this.nextY = percentY(12);
                  this.buttonSprites.drawFrame(g, this.nextFrame, this.nextPressed ? 0 : 1, this.nextX, this.nextY, 0);
                  message = "Tap any pic to continue..";
              } else {
                  message = "Please wait, pics are being loaded...";
              }
              g.setColor(0, 255, 200);
              this.scrollUpX = percentX(90);
              this.scrollUpY = percentY(35);
              // The status box is drawn after the photos and the top bar, so it stays readable
              // while the photos scroll.
              drawDialog(g, message, percentX(16), percentY(12), percentX(70), percentY(11), null, null, false, false);
              g.drawImage(this.upArrow, this.scrollUpX, this.scrollUpY, 0);

              this.scrollDownX = percentX(90);
              this.scrollDownY = percentY(70);
              g.drawRegion(this.upArrow, 0, 0, this.upArrow.getWidth(), this.upArrow.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT180, this.scrollDownX, this.scrollDownY, 0);
              if (!this.pointerEnabled) {
                  this.albumCursorX = (percentX(40) + this.cursorOffsetX);
                  this.albumCursorY = (percentY(40) + this.cursorOffsetY);
                  g.drawImage(this.pointerImage, this.albumCursorX, this.albumCursorY, 0);
              }
              return;
          default:
              break;
      }
  }

  /**
   * Uses strict bounds: a tap exactly on an edge misses, and a zero-size rectangle matches
   * nothing. The result is also kept in hitResult.
   */
  private boolean hitTest(int touchX, int touchY, int x, int y, int width, int height) {
      if ((touchX > x) && (touchX < x + width) && (touchY > y) && (touchY < y + height)) {
          hitResult = true;
      } else {
          hitResult = false;
      }
      return hitResult;
  }

  /**
   * Downloads one photo into memory, decodes it, scales it to 80 pixels wide and stores it at
   * downloadedImages[index]. The body is read with a single readFully sized by the Content-Length,
   * so a response without a length (getLength −1) fails and returns null; decode or memory errors
   * also give null. The connection and stream are closed in finally either way. downloadedImages
   * is recreated on every call, so it holds only the image just loaded.
   */
  private Image loadImage(String urlString, int index, boolean mode2) throws IOException {
      Image photoPage = null;
      this.downloadedImages = new Image[this.selectedCount];
      HttpConnection conn = null;
      DataInputStream input = null;
      try {
          conn = (HttpConnection) Connector.open(urlString);
          int length = (int) conn.getLength();
          byte[] buffer = new byte[length];
          input = new DataInputStream(conn.openInputStream());
          input.readFully(buffer);
          try {
              photoPage = Image.createImage(buffer, 0, buffer.length);
              this.downloadedImages[index] = scaleImage(photoPage, 80);
          } catch (OutOfMemoryError e) {}
      } catch (Exception e) {
          return this.downloadedImages[index];
      } finally {
          if (conn != null) {
              conn.close();
          }
          if (input != null) {
              input.close();
          }
      }
      return this.downloadedImages[index];
  }

  /**
   * Starts a RefreshThread for this canvas and makes the canvas current again; the grid uses it
   * after a page change.
   */
  private void restartCanvas() {
      new RefreshThread(this).start();
      Display.getDisplay(this.midlet).setCurrent(this);
  }

  /**
   * Downloads photos startIndex .. startIndex + count − 1 into photoCache and pageImages, skipping
   * null URLs. On the first page it switches to the grid (state 28) and shows the canvas after
   * each image, so photos appear one by one. An exception on one photo switches to the error
   * dialog with "Please Try again", and the loop goes on with the next photo.
   */
  public final void loadPhotos(int count, int startIndex) {
      for (int i = startIndex; i < count + startIndex; i++) {
          if (this.photoCache.length > 0) {
              try {
                  if (this.photoUrls[i] != null) {
                      // Clearing loading ends the progress dialog once the first URL is handled.
                      AppState.loading = false;
                      if (startIndex == 0) {
                          this.photoCache[i] = loadImage(this.photoUrls[i], i, false);
                          this.pageImages[i] = this.photoCache[i];
                          AppState.state = 28;
                          Display.getDisplay(this.midlet).setCurrent(this);
                      } else {
                          this.photoCache[i] = loadImage(this.photoUrls[i], i, false);
                          this.pageImages[i] = this.photoCache[i];
                      }
                  }
              } catch (Exception e) {
                  this.statusMessage = "Please Try again";
                  AppState.state = 20;
              }
          }
      }
  }

  /**
   * Drags are ignored; the grid scrolls with its arrow buttons instead.
   */
  public final void pointerDragged(int x, int y) {}

  /**
   * Touch-down handling. It mostly sets pressed flags for paint to show, while the matching
   * pointerReleased performs the action. Keypad devices (pointerEnabled false) ignore touches
   * entirely.
   */
  public final void pointerPressed(int x, int y) {
      if (this.pointerEnabled) {
          switch (AppState.state) {
              case 3:
                  // Marks every entry whose rectangle contains the tap, and clears the album list
                  // held in AppState.
                  for (int i = 0; i < this.menuIds.length; i++) {
                      if (hitTest(x, y, this.hitX[i], this.hitY[i], this.hitW[i], this.hitH[i])) {
                          System.out.println("i here is " + i);
                          if (AppState.albumList != null) {
                              AppState.albumList.deleteAll();
                          }
                          this.menuClicked[i] = true;
                      }
                  }
                  break;
              case 9:
                  if (hitTest(x, y, this.leftX, this.leftY, this.buttonSize, this.buttonSprites.frameHeight(11))) {
                      return;
                  }
                  break;
              case 10:
                  if (hitTest(x, y, this.skipX, this.skipY, this.skipW, this.skipH)) {
                      this.skipPressed = true;
                      return;
                  }
                  break;
              case 12:
                  if (hitTest(x, y, this.backX, this.backY, this.buttonSize, this.buttonSize)) {
                      return;
                  }
                  break;
              case 13:
                  if (hitTest(x, y, this.buttonX, this.buttonY, this.buttonSize, this.buttonSprites.frameHeight(11))) {
                      return;
                  }
                  break;
              case 14:
                  if (hitTest(x, y, this.buttonX, this.buttonY, this.buttonSize, this.buttonSprites.frameHeight(11))) {
                      return;
                  }
                  break;
              case 15:
                  if (hitTest(x, y, this.buttonX, this.buttonY, this.buttonSize, this.buttonSprites.frameHeight(11))) {
                      return;
                  }
                  break;
              case 19:
                  if (hitTest(x, y, this.buttonX, this.buttonY, this.buttonSize, this.buttonSprites.frameHeight(11))) {
                      return;
                  }
                  break;
              case 20:
                  if (hitTest(x, y, this.leftX, this.leftY, this.buttonSize, this.buttonSprites.frameHeight(11))) {
                      // statusType 29 sends the left dialog button straight to the update page.
                      if (statusType == 29) {
                          AppState.state = 3;
                          openUpdatePage();
                          return;
                      }
                      if (AppState.albumList != null) {
                          AppState.albumList.deleteAll();
                      }
                      return;
                  }
                  if (hitTest(x, y, this.buttonX, this.buttonY, this.buttonSize, this.buttonSprites.frameHeight(11))) {
                      this.undoPressed = true;
                      return;
                  }
                  break;
              case 21:
                  if (hitTest(x, y, this.backX, this.backY, this.buttonSize, this.buttonSize)) {
                      this.backPressed = true;
                      return;
                  }
                  break;
              case 22:
                  if (hitTest(x, y, this.backX, this.backY, this.buttonSize, this.buttonSize)) {
                      return;
                  }
                  break;
              case 23:
                  // Checks run in order, and most return on the first hit, so the back button, the
                  // no-image OK and undo win over anything below them.
                  if (hitTest(x, y, this.backX, this.backY, this.actionW, this.actionH)) {
                      this.backPressed = true;
                      return;
                  }
                  if ((this.noImages) && (hitTest(x, y, this.buttonX, this.buttonY, this.okW, this.okH))) {
                      this.noImages = false;
                      Display.getDisplay(this.midlet).setCurrent(AppState.albumList);
                      return;
                  }
                  if (!this.noImages) {
                      if (hitTest(x, y, this.undoX, this.undoY, this.okW, this.okH)) {
                          this.undoPressed = true;
                          return;
                      }
                      if (this.sliderVisible) {
                          // Arrow targets are padded by 10 pixels around a 25 × 20 area: up
                          // accepts x in (upX − 10, upX + 35) and y in (upY − 10, upY + 30).
                          if ((x > this.upX - 10) && (x < this.upX + 25 + 10) && (y > this.upY - 10) && (y < this.upY + 20 + 10)) {
                              this.sliderUpPressed = true;
                          }
                          if ((x > this.downX - 10) && (x < this.downX + 25 + 10) && (y > this.downY - 10) && (y < this.downY + 20 + 10)) {
                              this.sliderDownPressed = true;
                          }
                      }
                      // The OK button of a result overlay clears every posted flag at once.
                      if (hitTest(x, y, this.buttonX, this.buttonY, this.okW, this.okH)) {
                          this.savedFlag = false;
                          AppState.photoPosted = false;
                          AppState.commentPosted = false;
                          AppState.likePosted = false;
                          AppState.tagPosted = false;
                          return;
                      }
                      // Only the upper part of the image counts (imageH − 50), and only after the
                      // tag button is armed; the tap point becomes the tag position.
                      if ((hitTest(x, y, this.imageX, this.imageY, this.imageW, this.imageH - 50)) && (this.actionPressed[2])) {
                          this.centerX = x;
                          this.centerY = y;
                          this.friendIndex = 0;
                          this.shareMode = false;
                          this.tagMode = true;
                          showTagFriendForm();
                          return;
                      }
                      if (AppState.commentPosted && AppState.likePosted && AppState.tagPosted) {
                          break;
                      }
                      if (hitTest(x, y, this.uploadButtonX, this.topButtonY, this.okW, this.okH)) {
                          this.uploadPressed = true;
                          return;
                      }
                      if (hitTest(x, y, this.saveButtonX, this.topButtonY, this.okW, this.okH)) {
                          this.savePressed = true;
                          return;
                      }
                      for (int i = 0; i < 6; i++) {
                          // Pressing an effect thumbnail re-reads workImage into the buffers and
                          // starts the wait dialog, so the release applies the effect to a fresh
                          // copy.
                          if (hitTest(x, y, this.thumbStartX + i * (this.thumbW + this.thumbGap), percentY(12), this.thumbW, this.thumbH)) {
                              this.processing = true;
                              prepareBuffers(this.workImage);
                              this.thumbPressed[i] = true;
                          }
                      }
                      if (hitTest(x, y, this.optionsX, this.topButtonY, this.buttonSprites.frameWidth(this.optionsFrame), this.buttonSprites.frameHeight(this.optionsFrame))) {
                          this.optionsPressed = true;
                          return;
                      }
                      if (hitTest(x, y, this.commentX, this.commentY, this.likeButton.getWidth(), this.likeButton.getHeight())) {
                          return;
                      }
                      if (hitTest(x, y, this.likeX, this.likeY, this.likeButton.getWidth(), this.likeButton.getHeight())) {
                          return;
                      }
                      if (hitTest(x, y, 0, 0, 0, 0)) {
                          if (this.scrollOffset > 0) {
                              this.scrollOffset--;
                          }
                          return;
                      }
                      if (hitTest(x, y, 0, 0, 0, 0)) {
                          if (this.scrollOffset < this.actionSlotCount - 2) {
                              this.scrollOffset++;
                          }
                          return;
                      }
                      // Marks the action buttons that were hit; the release decides what each one
                      // does.
                      for (int i = 0; i < this.actionIds.length; i++) {
                          if (hitTest(x, y, this.actionX[i], this.actionY[i], this.actionW, this.actionW)) {
                              this.actionPressed[i] = true;
                          }
                      }
                      return;
                  }
                  break;
              case 25:
                  // Gallery thumbnails only mark the press and start the wait dialog. Unlike the
                  // photo view they do not reload buffers, since previewPixels is the base here.
                  for (int i = 0; i < 6; i++) {
                      if (hitTest(x, y, this.thumbStartX + i * (this.thumbW + this.thumbGap), percentY(12), this.thumbW, this.thumbH)) {
                          this.processing = true;
                          this.thumbPressed[i] = true;
                      }
                  }
                  if (hitTest(x, y, this.undoX, this.undoY, this.okW, this.okH)) {
                      this.undoPressed = true;
                      return;
                  }
                  if (hitTest(x, y, this.backX, this.backY, this.okW, this.okH)) {
                      this.backPressed = true;
                      return;
                  }
                  if (this.sliderVisible) {
                      if ((x > this.upX - 10) && (x < this.upX + 25 + 10) && (y > this.upY - 10) && (y < this.upY + 20 + 10)) {
                          this.sliderUpPressed = true;
                      }
                      if ((x > this.downX - 10) && (x < this.downX + 25 + 10) && (y > this.downY - 10) && (y < this.downY + 20 + 10)) {
                          this.sliderDownPressed = true;
                      }
                  }
                  for (int i = 0; i < this.tabIds.length; i++) {
                      if (hitTest(x, y, this.tabStartX + i * (this.buttonSprites.frameWidth(this.uploadFrame) + percentX(9)), percentY(90), this.okW, this.okH)) {
                          this.tabPressed[i] = true;
                          return;
                      }
                  }
                  if (hitTest(x, y, this.buttonX, this.buttonY, this.okW, this.okH)) {
                      this.savedFlag = false;
                      AppState.photoPosted = false;
                      return;
                  }
                  break;
              case 27:
                  // Any tap on the camera viewfinder starts a VideoThread.
                  this.videoThread = new VideoThread(this);
                  this.videoThread.start();
                  return;
              case 28:
                  if (hitTest(x, y, this.scrollUpX, this.scrollUpY, this.upArrow.getWidth(), this.upArrow.getHeight())) {
                      return;
                  }
                  if (hitTest(x, y, this.scrollDownX, this.scrollDownY, this.upArrow.getWidth(), this.upArrow.getHeight())) {
                      return;
                  }
                  if (hitTest(x, y, this.nextX, this.nextY, this.navW, this.navH)) {
                      this.nextPressed = true;
                      return;
                  }
                  if (hitTest(x, y, this.backX, this.backY, this.navW, this.navH)) {
                      this.backPressed = true;
                      return;
                  }
                  break;
              default:
                  break;
          }
      }
  }

  /**
   * Performs the actions whose presses pointerPressed marked, again only on pointer devices. Most
   * cases return; case 10, and a missed back button in state 22, break out to the skip-button test
   * after the switch.
   */
  public final void pointerReleased(int x, int y)
  {
    if (this.pointerEnabled)
    {
      switch (AppState.state)
      {
      case 3:
        for (int i = 0; i < this.menuIds.length; i++)
        {
          if (hitTest(x, y, this.hitX[i], this.hitY[i], this.hitW[i], this.hitH[i])) {
            // Flags are checked in index order for each entry under the finger. Entry 0 opens the
            // album list, 1 the camera, 2 the about screen, 3 the credits, 4 the update page, 5
            // the ad zone, 6 the page in facebookUrl, 7 the feedback form and 8 the page in
            // moreGamesUrl.
            if (this.menuClicked[0])
            {
              System.out.println("in albummm...");
              this.menuClicked[0] = false;
              // Starts album loading from scratch. The buffers go, the slider hides, and the
              // loading dialog (state 12) shows while the request with responseType 15 runs.
              clearImageBuffers();
              if (this.savedOriginal != null) {
                this.savedOriginal = null;
              }
              if (this.uploadPixels != null)
              {
                this.uploadPixels = null;
              }
              if (this.savedEdited != null)
              {
                this.savedEdited = null;
              }
              this.optionsPressed = false;
              this.sliderVisible = false;
              AppState.loading = true;
              this.statusMessage = "Getting your facebook album info...";
              AppState.state = 12;
              this.fbUid = Storage.get(3);
              this.serverRequest = new ServerRequest("http://photoapp.example/fbmanager/update1.php?uid=" + this.fbUid, true, this.midlet, this, 0);
              this.serverRequest.responseType = 15;
              this.serverRequest.execute(4);
              return;
            }
            if (this.menuClicked[1])
            {
              this.menuClicked[1] = false;
              try
              {
                // Realizes a player on captureUrl and shows its video directly on this canvas in
                // full screen. Layout errors are ignored, but any other failure shows the "not
                // supported" dialog, whose buttons lead back to the menu.
                this.player = Manager.createPlayer(this.captureUrl);
                this.player.realize();
                this.videoControl = ((VideoControl)this.player.getControl("VideoControl"));
                this.videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
                try
                {
                  this.videoControl.setDisplayLocation(2, 2);
                  this.videoControl.setDisplayFullScreen(true);
                }
                catch (MediaException e) {}
                this.videoControl.setVisible(true);
                this.player.start();
              }
              catch (Exception e)
              {
                this.statusType = 3;
                this.statusMessage = "Camera is not supported on this device";
                AppState.state = 20;
                return;
              }
              // State 27 is the viewfinder; the next tap there starts a VideoThread.
              AppState.state = 27;
            }
            if (this.menuClicked[2])
            {
              this.menuClicked[2] = false;
              AppState.state = 21;
              return;
            }
            if (this.menuClicked[3])
            {
              this.menuClicked[3] = false;
              AppState.state = 22;
              return;
            }
            if (this.menuClicked[4])
            {
              System.out.println("in update...");
              this.menuClicked[4] = false;
              openUpdatePage();
              return;
            }
            if (this.menuClicked[5])
            {
              this.menuClicked[5] = false;
              showAdZone();
              return;
            }
            if (this.menuClicked[6])
            {
              this.menuClicked[6] = false;
              try
              {
                this.midlet.platformRequest(this.facebookUrl);
                return;
              }
              catch (ConnectionNotFoundException e)
              {
                e.printStackTrace();
                return;
              }
            }
            if (this.menuClicked[7])
            {
              this.menuClicked[7] = false;
              // Feedback form with a name of up to 16 characters and a text of up to 150;
              // commandAction checks the values further.
              this.feedbackForm = new Form("Please Fill The Details");
              this.feedbackNameField = new TextField("Your Name:", "", 16, TextField.ANY);
              this.feedbackTextField = new TextField("FEEDBACK:", "", 150, TextField.ANY);
              this.feedbackOkCommand = new Command("FeedOK", Command.OK, 0);
              this.feedbackBackCommand = new Command("Back", Command.BACK, 0);
              this.feedbackForm.append(this.feedbackNameField);
              this.feedbackForm.append(this.feedbackTextField);
              this.feedbackForm.addCommand(this.feedbackOkCommand);
              this.feedbackForm.addCommand(this.feedbackBackCommand);
              this.feedbackForm.setCommandListener(this);
              Display.getDisplay(this.midlet).setCurrent(this.feedbackForm);
            }
            if (this.menuClicked[8])
            {
              this.menuClicked[8] = false;
              try
              {
                this.midlet.platformRequest(this.moreGamesUrl);
              }
              catch (ConnectionNotFoundException e)
              {
                e.printStackTrace();
              }
            }
          }
        }
        return;
      case 9:
        if (hitTest(x, y, this.leftX, this.leftY, this.buttonSize, this.buttonSprites.frameHeight(11)))
        {
          // When no id is stored yet (slot 3 holds "null"), a random 50-character hex id is saved
          // and a FriendsThread starts. Otherwise the login status is checked with the app server
          // under responseType 9.
          if (Storage.get(3).indexOf("null") != -1)
          {
            Storage.save(3, randomHexString(50));
            this.userId = Storage.get(3);
            if (this.statusMessage.indexOf("Friends") != 1)
            {
              Storage.get(3);
              new FriendsThread(this).start();
              return;
            }
          }
          else
          {
            AppState.loading = true;
            this.statusMessage = "Checking your login status .....";
            AppState.state = 12;
            this.userId = Storage.get(3);
            this.serverRequest = new ServerRequest("http://www.photoapp.example/fbmanager/camera.php?uid=" + this.userId, false, this.midlet, this, 0);
            this.serverRequest.responseType = 9;
            this.serverRequest.execute(4);
          }
          return;
        }
        return;
      case 10:
        // Breaks out to the skip-button test after the switch.
        break;
      case 20:
        if (hitTest(x, y, this.leftX, this.leftY, this.buttonSize, this.buttonSprites.frameHeight(11)))
        {
          // The left button follows statusType: 42 opens the update page, 3 the menu, 18 state 18
          // and 9 the login prompt. Other values do nothing.
          if (statusType == this.updateReturnMode)
          {
            AppState.loading = true;
            this.statusMessage = "Checking update status.Please wait...";
            AppState.state = 12;
            openUpdatePage();
            return;
          }
          if (statusType == 3) {
            AppState.state = 3;
            return;
          }
          if (statusType == 18)
          {
            AppState.state = 18;
            return;
          }
          if (statusType == 9)
          {
            AppState.state = 9;
            return;
          }
          return;
        }
        // The OK button leads to state 16 when statusType is 16, else to the menu.
        if (hitTest(x, y, this.buttonX, this.buttonY, this.buttonSize, this.buttonSprites.frameHeight(11)))
        {
          if (statusType == 16) {
            AppState.state = 16;
            this.undoPressed = false;
            return;
          }
          AppState.state = 3;
          this.undoPressed = false;
          return;
        }
        return;
      case 21:
        if (hitTest(x, y, this.backX, this.backY, this.buttonSize, this.buttonSize))
        {
          this.backPressed = false;
          AppState.state = 3;
          return;
        }
        return;
      case 22:
        if (hitTest(x, y, this.backX, this.backY, this.buttonSize, this.buttonSize))
        {
          AppState.state = 3;
          return;
        }
        break;
      case 23:
        if (!this.noImages)
        {
          // Leaving the photo view drops all buffers and workImage and returns to the grid.
          if (hitTest(x, y, this.backX, this.backY, this.actionW, this.actionH))
          {
            clearImageBuffers();
            this.usingImage = true;
            this.sliderVisible = false;
            if (this.workImage != null) {
              this.workImage = null;
            }
            AppState.state = 28;
            return;
          }
          // Undo restores the unedited copy into the drawn buffer.
          if (hitTest(x, y, this.undoX, this.undoY, this.okW, this.okH))
          {
            this.undoPressed = false;
            copyBack(this.backupPixels, this.originalPixels);
            return;
          }
          if (this.sliderVisible)
          {
            // Each step restores backupPixels before tinting, so steps replace each other. Going
            // from index 3 up to 2 shows tint 2 alone, not tint 3 plus tint 2.
            if ((x > this.upX - 10) && (x < this.upX + 25 + 10) && (y > this.upY - 10) && (y < this.upY + 20 + 10) && (this.sliderIndex > 0))
            {
              this.sliderIndex -= 1;
              copyInto(this.backupPixels, this.originalPixels);
              applyTint(this.sliderIndex, this.originalPixels);
            }
            if ((x > this.downX - 10) && (x < this.downX + 25 + 10) && (y > this.downY - 10) && (y < this.downY + 20 + 10) && (this.sliderIndex < 19))
            {
              this.sliderIndex += 1;
              copyInto(this.backupPixels, this.originalPixels);
              applyTint(this.sliderIndex, this.originalPixels);
            }
          }
          if (hitTest(x, y, this.uploadButtonX, this.topButtonY, this.okW, this.okH))
          {
            this.uploadPressed = false;
            AppState.loading = true;
            this.statusMessage = "Uploading Photo to your facebook album...";
            AppState.state = 12;
            // If nothing has been edited yet, the pixels are first read from workImage. PngEncoder
            // needs the array to match AppState.imageWidth × imageHeight. The PNG is then posted
            // as a multipart upload to the user's photos edge, with the user id and token taken
            // from Storage slots 0 and 1.
            if (this.usingImage) {
              prepareBuffers(this.workImage);
            }
            this.usingImage = false;
            if (this.originalPixels != null) {
              this.currentPixels = this.originalPixels;
            }
            // Also hands the edited buffer to savedOriginal for the gallery view.
            if (this.savedEdited != null) {
              this.savedOriginal = this.savedEdited;
            }
            try
            {
              this.uploadBytes = PngEncoder.encode(AppState.imageWidth, AppState.imageHeight, this.currentPixels);
              Hashtable postData = new Hashtable();
              postData.put("custom_param", "param1");
              postData.put("custom_param2", "param2");
              AppState.userId = Storage.get(0);
              AppState.accessToken = Storage.get(1);
              String url = "https://graph.facebook.com/" + AppState.userId + "/photos?access_token=" + AppState.accessToken;
              if (this.uploadBytes != null) {
                try
                {
                  MultipartUpload mu = new MultipartUpload(url, postData, "upload_field", "original_filename.png", "image/png", this.uploadBytes, false);
                  mu.send();
                }
                catch (Exception e)
                {
                  e.printStackTrace();
                }
              }
            }
            catch (Exception e)
            {
              // An encoding failure shows the error dialog; failures of the upload itself are only
              // printed.
              AppState.loading = false;
              this.statusType = 3;
              this.statusMessage = "There is Some Problem with your image.Please try again";
              AppState.state = 20;
            }
          }
          if (hitTest(x, y, this.saveButtonX, this.topButtonY, this.okW, this.okH))
          {
            this.savePressed = false;
            // An unedited photo first takes its size from workImage and is read into the buffers,
            // since the encoder needs AppState dimensions that match the array.
            if (this.usingImage)
            {
              this.processing = true;
              AppState.imageWidth = this.workImage.getWidth();
              AppState.imageHeight = this.workImage.getHeight();
              prepareBuffers(this.workImage);
              this.currentPixels = this.originalPixels;
              saveToFile(this.currentPixels);
              this.sliderVisible = false;
              return;
            }
            this.currentPixels = this.originalPixels;
            saveToFile(this.currentPixels);
            this.sliderVisible = false;
            return;
          }
          // Every thumbnail first restores originalPixels from backupPixels, so effects never
          // accumulate. The six thumbnails map to grey, warm tone, emboss, inverse, fold, and the
          // tint slider starting at index 0.
          for (int i = 0; i < 6; i++) {
            if (hitTest(x, y, this.thumbStartX + i * (this.thumbW + this.thumbGap), percentY(12), this.thumbW, this.thumbH))
            {
              this.thumbPressed[i] = false;
              copyInto(this.backupPixels, this.originalPixels);
              switch (i) {
              case 0:
                this.sliderVisible = false;
                applyFilter(1, this.originalPixels);
                return;
              case 1:
                this.sliderVisible = false;
                applyFilter(5, this.originalPixels);
                return;
              case 2:
                this.sliderVisible = false;
                // Emboss reads the untouched backup and writes originalPixels, as convolve needs
                // separate arrays.
                convolve(this.backupPixels, this.originalPixels);
                return;
              case 3:
                this.sliderVisible = false;
                this.sliderVisible = false;
                applyFilter(2, this.originalPixels);
                return;
              case 4:
                this.sliderVisible = false;
                applyFilter(4, this.originalPixels);
                return;
              case 5:
                this.thumbPressed[5] = false;
                this.sliderVisible = true;
                this.sliderIndex = 0;
                this.sliderOffset = 30;
                applyTint(0, this.originalPixels);
                break;
              default:
                break;
              }
              return;
            }
          }
          if (hitTest(x, y, this.commentX, this.commentY, this.likeButton.getWidth(), this.likeButton.getHeight()))
          {
            // Counts arrive as text. A positive count loads the comment list (execute(10)) or the
            // like list (execute(11)) through detailsLoader, with the loading dialog shown
            // meanwhile.
            if (this.commentLength != null && Integer.parseInt(this.commentLength) > 0)
            {
              AppState.loading = true;
              this.statusMessage = "Reading Comments please wait...";
              AppState.state = 12;
              this.returning = false;
              this.detailsLoader = new ServerRequest(this.midlet, this);
              this.detailsLoader.execute(10);
            }
            return;
          }
          if (hitTest(x, y, this.likeX, this.likeY, this.likeButton.getWidth(), this.likeButton.getHeight()))
          {
            if (this.likeLengthText != null && Integer.parseInt(this.likeLengthText) > 0)
            {
              AppState.loading = true;
              this.statusMessage = "Reading Likes please wait...";
              AppState.state = 12;
              this.returning = false;
              this.detailsLoader = new ServerRequest(this.midlet, this);
              this.detailsLoader.execute(11);
            }
            return;
          }
          if (hitTest(x, y, 0, 0, 0, 0)) {
            return;
          }
          if (hitTest(x, y, 0, 0, 0, 0)) {
            return;
          }
          for (int i = 0; i < this.actionIds.length; i++) {
            if (hitTest(x, y, this.actionX[i], this.actionY[i], this.actionW, this.actionW))
            {
              // Action 0 posts a like on the current photo, with likeMode set and commentPosting
              // cleared before the request starts.
              if (i == 0)
              {
                this.actionPressed[0] = false;
                AppState.loading = true;
                this.likeMode = true;
                this.commentPosting = false;
                this.statusMessage = "Posting Like .Please wait...";
                AppState.state = 12;
                this.serverRequest = new ServerRequest("https://graph.facebook.com/" + this.photoIds[this.photoIndex] + "/likes?access_token=" + AppState.accessToken, true, this.midlet, this, 0);
                this.serverRequest.execute(3);
                return;
              }
              if (i == 1)
              {
                this.actionPressed[1] = false;
                this.actionPressed[2] = false;
                this.commentForm = new Form("Please enter atleast three words");
                this.commentField = new TextField(" ", "", 150, TextField.ANY);
                this.commentForm.append(this.commentField);
                this.commentForm.addCommand(this.postCommentCommand);
                this.commentForm.addCommand(this.commentBackCommand);
                this.commentForm.setCommandListener(this);
                Display.getDisplay(this.midlet).setCurrent(this.commentForm);
                return;
              }
              // Tag needs no release work: the press left actionPressed[2] set, which arms the tap
              // on the photo.
              if (i == 2) {
                return;
              }
              // Share opens the same friend form as tagging, with shareMode set so its command
              // reads "Share".
              if (i == 3)
              {
                this.shareMode = true;
                this.tagMode = false;
                this.actionPressed[3] = false;
                showTagFriendForm();
                return;
              }
            }
          }
          return;
        }
        return;
      case 25:
        // Back from the gallery view clears the buffers and the edited mark and returns to the
        // menu.
        if (hitTest(x, y, this.backX, this.backY, this.okW, this.okH))
        {
          this.backPressed = false;
          clearImageBuffers();
          this.useEdited = false;
          this.sliderVisible = false;
          AppState.state = 3;
          return;
        }
        if (hitTest(x, y, this.undoX, this.undoY, this.okW, this.okH))
        {
          this.undoPressed = false;
          copyBack(this.previewPixels, this.savedEdited);
          return;
        }
        if (this.sliderVisible)
        {
          // Same stepping as the photo view, but each step restores from previewPixels into
          // savedEdited.
          if ((x > this.upX - 10) && (x < this.upX + 25 + 10) && (y > this.upY - 10) && (y < this.upY + 20 + 10) && (this.sliderIndex > 0))
          {
            copyInto(this.previewPixels, this.savedEdited);
            this.sliderIndex -= 1;
            applyTint(this.sliderIndex, this.savedEdited);
          }
          if ((x > this.downX - 10) && (x < this.downX + 25 + 10) && (y > this.downY - 10) && (y < this.downY + 20 + 10) && (this.sliderIndex < 19))
          {
            this.sliderIndex += 1;
            copyInto(this.previewPixels, this.savedEdited);
            applyTint(this.sliderIndex, this.savedEdited);
          }
        }
        for (int i = 0; i < this.tabIds.length; i++)
        {
          if (hitTest(x, y, this.tabStartX + i * (this.buttonSprites.frameWidth(this.uploadFrame) + percentX(9)), percentY(90), this.okW, this.okH))
          {
            if (i == 0)
            {
              this.tabPressed[0] = false;
              AppState.loading = true;
              this.statusMessage = "Uploading Photo to your facebook album...";
              AppState.state = 12;
              // Uploads savedEdited once any effect has been applied (useEdited) and savedOriginal
              // otherwise; the array must match AppState.imageWidth × imageHeight for the encoder.
              this.uploadPixels = new int[AppState.imageWidth * AppState.imageHeight];
              this.usingImage = false;
              if (this.useEdited)
              {
                this.uploadPixels = this.savedEdited;
              }
              else
              {
                this.uploadPixels = this.savedOriginal;
              }
              try
              {
                this.uploadBytes = PngEncoder.encode(AppState.imageWidth, AppState.imageHeight, this.uploadPixels);
                Hashtable postData = new Hashtable();
                postData.put("custom_param", "param1");
                postData.put("custom_param2", "param2");
                AppState.userId = Storage.get(0);
                AppState.accessToken = Storage.get(1);
                String url = "https://graph.facebook.com/" + AppState.userId + "/photos?access_token=" + AppState.accessToken;
                if (this.uploadBytes == null) {
                  return;
                }
                try
                {
                  MultipartUpload mu = new MultipartUpload(url, postData, "upload_field", "original_filename.png", "image/png", this.uploadBytes, true);
                  mu.send();
                  return;
                }
                catch (Exception e)
                {
                  e.printStackTrace();
                  return;
                }
              }
              catch (Exception e)
              {
                AppState.loading = false;
                this.statusType = 3;
                this.statusMessage = "There is Some Problem with your image.Please try again";
                AppState.state = 20;
                return;
              }
            }
            if (i == 1)
            {
              this.tabPressed[1] = false;
              // Records statusType 25 before saving. With usingImage set, saveImage writes the
              // bytes already in saveBytes without encoding; otherwise savedEdited is encoded and
              // written.
              statusType = 25;
              if (this.usingImage) {
                saveImage(null, false);
                this.sliderVisible = false;
                return;
              }
              this.savedOriginal = this.savedEdited;
              saveImage(this.savedOriginal, true);
              this.sliderVisible = false;
              return;
            }
          }
        }
        for (int i = 0; i < 6; i++) {
          if (hitTest(x, y, this.thumbStartX + i * (this.thumbW + this.thumbGap), percentY(12), this.thumbW, this.thumbH))
          {
            this.thumbPressed[i] = false;
            // Any thumbnail marks the gallery image as edited, so a later upload takes
            // savedEdited.
            this.useEdited = true;
            switch (i) {
            case 0:
              copyInto(this.previewPixels, this.savedEdited);
              this.sliderVisible = false;
              applyFilter(1, this.savedEdited);
              break;
            case 1:
              copyInto(this.previewPixels, this.savedEdited);
              this.sliderVisible = false;
              applyFilter(5, this.savedEdited);
              break;
            case 2:
              copyInto(this.previewPixels, this.savedEdited);
              this.sliderVisible = false;
              // Emboss reads previewPixels and writes savedEdited, keeping source and destination
              // apart.
              convolve(this.previewPixels, this.savedEdited);
              break;
            case 3:
              copyInto(this.previewPixels, this.savedEdited);
              this.sliderVisible = false;
              this.sliderVisible = false;
              applyFilter(2, this.savedEdited);
              break;
            case 4:
              copyInto(this.previewPixels, this.savedEdited);
              applyFilter(4, this.savedEdited);
              break;
            case 5:
              this.thumbPressed[5] = false;
              copyInto(this.previewPixels, this.savedEdited);
              this.sliderVisible = true;
              this.sliderIndex = 0;
              this.sliderOffset = 30;
              applyTint(0, this.savedEdited);
              break;
            default:
              break;
            }
          }
        }
        return;
      case 28:
        if (hitTest(x, y, this.nextX, this.nextY, this.navW, this.navH))
        {
          // Paging with totalPages = 3: page 0 → 1 keeps pageLength; page 1 → 2 (the last)
          // switches to lastPageLength; on page 2 nothing changes. pageStart becomes pageNumber ×
          // 10, and scrolling resets.
          if (pageNumber < this.totalPages - 2)
          {
            pageNumber += 1;
            this.scrollY = 0;
            this.pageStart = (pageNumber * 10);
            restartCanvas();
          }
          else if (pageNumber != this.totalPages - 1)
          {
            pageNumber += 1;
            this.scrollY = 0;
            this.pageLength = this.lastPageLength;
            this.pageStart = (pageNumber * 10);
            restartCanvas();
          }
          this.nextPressed = false;
          return;
        }
        if (hitTest(x, y, this.backX, this.backY, this.navW, this.navH))
        {
          // On the first page, back resets the grid state and shows the album list. On later pages
          // it steps back one page and restores the full length of 10.
          if (this.pageStart == 0)
          {
            this.backPressed = false;
            this.showingLikes = false;
            this.noImages = false;
            this.showingComments = false;
            albumOpen = false;
            this.albumListClosed = false;
            pageNumber = 0;
            this.pageStart = 0;
            Display.getDisplay(this.midlet).setCurrent(AppState.albumList);
            return;
          }
          if (pageNumber > 0)
          {
            pageNumber -= 1;
            this.pageStart = (pageNumber * 10);
            this.pageLength = 10;
          }
          return;
        }
        // The up arrow moves the photos down by 50 pixels, and the down arrow moves them up by 50.
        if (hitTest(x, y, this.scrollUpX, this.scrollUpY, this.upArrow.getWidth(), this.upArrow.getHeight()))
        {
          this.scrollY += 50;
          return;
        }
        if (hitTest(x, y, this.scrollDownX, this.scrollDownY, this.upArrow.getWidth(), this.upArrow.getHeight()))
        {
          this.scrollY -= 50;
          return;
        }
        // Photo taps count only once the page is loaded (see lastDrawnIndex). A hit records
        // photoIndex, shows the mid-session ad and loads that photo through execute(13).
        if (this.lastDrawnIndex > this.pageStart + this.pageLength - 2) {
          for (int i = this.pageStart; i < this.pageStart + this.pageLength; i++) {
            if (hitTest(x, y, this.photoX[i], this.photoY[i] + this.scrollY, this.photoW, this.photoH))
            {
              this.photoIndex = i;
              this.returnDisplay = this;
              Hashtable hash = new Hashtable();
              hash.put("zoneId", "YOUR_MID_ZONE_ID");
              hash.put("showAt", "mid");
              new AdZone(this.midlet, hash);
              AppState.loading = true;
              this.statusMessage = "Loading photo please wait...";
              AppState.state = 12;
              this.serverRequest = new ServerRequest(this.midlet, this);
              this.serverRequest.execute(13);
              return;
            }
          }
          return;
        }
        return;
      default:
        return;
      }
      // Skip leads to the login prompt (state 9) while the stored id contains "null", else to the
      // menu.
      if (hitTest(x, y, this.skipX, this.skipY, this.skipW, this.skipH))
      {
        this.skipPressed = false;
        if (Storage.get(3).indexOf("null") != -1)
        {
          this.statusMessage = AppState.loginMessage;
          AppState.state = 9;
          return;
        }
        this.statusMessage = "";
        AppState.state = 3;
        return;
      }
    }
  }

  /**
   * Converts a percentage of the 360-pixel width with integer truncation: percentX(63) = 22680 /
   * 100 = 226.
   */
  public static int percentX(int percent)
  {
    return percent * 360 / 100;
  }

  /**
   * Same conversion for the 640-pixel height: percentY(89) = 56960 / 100 = 569.
   */
  public static int percentY(int percent)
  {
    return percent * 640 / 100;
  }

  /**
   * Repaint loop: sleeps 40 ms and then requests a repaint, about 25 frames a second, and never
   * ends; an interrupt only prints its trace. Each pass also refreshes the pointer image's width
   * and half height.
   */
  public final void run()
  {
    for (;;)
    {
      try
      {
        this.pointerWidth = this.pointerImage.getWidth();
        this.pointerHalfHeight = (this.pointerImage.getHeight() / 2);
        Thread.sleep(40L);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
      repaint();
    }
  }

  /**
   * Handles the commands of the forms this canvas builds, matching each one by identity with the
   * Command fields.
   */
  public final void commandAction(Command c, Displayable s)
  {
    if (c == this.feedbackBackCommand)
    {
      AppState.state = 3;
      Display.getDisplay(this.midlet).setCurrent(this);
      return;
    }
    if (c == this.feedbackOkCommand)
    {
      Alert alert = new Alert("INFO", " PLEASE ENTER YOUR NAME ", null, AlertType.INFO);
      Alert alert2 = new Alert("INFO", " PLEASE ENTER ATLEAST 3 CHARACTERS  ", null, AlertType.INFO);
      Alert alert7 = new Alert("INFO", " CHARACTER LIMIT EXCEEDED MAX 7 CHARACTERS ALLOWED ", null, AlertType.INFO);
      Alert alert9 = new Alert("INFO", " YOU CANT LEAVE FEEDBACK  FIELD EMPTY  ", null, AlertType.INFO);
      Alert alert10 = new Alert("INFO", " CHARACTER LIMIT EXCEEDED MAX 150  CHARACTERS ALLOWED ", null, AlertType.INFO);

      c.getLabel();
      // Checks run in order: a name of 1–2 characters, a name over 15 characters, an empty name,
      // empty feedback, then feedback over 150 characters. Each failure shows an alert over the
      // form and keeps it open.
      if ((this.feedbackNameField.getString().length() < 3) && (this.feedbackNameField.getString().length() != 0))
      {
        Display.getDisplay(this.midlet).setCurrent(alert2, this.feedbackForm);
        alert2.setTimeout(Alert.FOREVER);
        return;
      }
      if (this.feedbackNameField.getString().length() > 15)
      {
        Display.getDisplay(this.midlet).setCurrent(alert7, this.feedbackForm);
        alert7.setTimeout(Alert.FOREVER);
        return;
      }
      if (this.feedbackNameField.getString().length() == 0)
      {
        Display.getDisplay(this.midlet).setCurrent(alert, this.feedbackForm);
        alert.setTimeout(Alert.FOREVER);
        return;
      }
      if (this.feedbackTextField.getString().length() == 0)
      {
        Display.getDisplay(this.midlet).setCurrent(alert9, this.feedbackForm);
        alert9.setTimeout(Alert.FOREVER);
        return;
      }
      if (this.feedbackTextField.getString().length() > 150)
      {
        Display.getDisplay(this.midlet).setCurrent(alert10, this.feedbackForm);
        alert10.setTimeout(Alert.FOREVER);
        return;
      }
      if ((this.feedbackTextField.getString().length() > 0) && (this.feedbackNameField.getString().length() > 0))
      {
        // statusType 18 makes the left button of the later dialog lead to state 18. Name and
        // message are percent-encoded, and the email parameter carries the platform name plus
        // "Store" and the store id from /store.txt.
        statusType = 18;
        String player = urlEncode(this.feedbackNameField.getString());
        String msg = urlEncode(this.feedbackTextField.getString());
        String email = this.platform + "Store" + this.storeId;
        if ((email.length() > 0) && (msg.length() > 0) && (player.length() > 0))
        {
          this.serverRequest = new ServerRequest("http://www.scores.example/scorecenter2/index.php?gamename=FBPhotomanager&&player=" + player + "&&msg=" + msg + "&&email=" + email + "&&data=feed", true, this.midlet, this, 0);
          this.serverRequest.responseType = 6;
          this.serverRequest.execute(2);
        }
        this.statusMessage = "Posting feedback please wait";
        AppState.state = 12;
        Display.getDisplay(this.midlet).setCurrent(this);
      }
      return;
    }
    if (c == this.searchCommand)
    {
      Alert alert = new Alert("INFO", " Please Enter any text to search ", null, AlertType.INFO);
      // Emptiness is judged by caret position, so the field counts as empty whenever the caret
      // sits at its start.
      if (this.findField.getCaretPosition() <= 0)
      {
        this.friendsAdded = 0;
        Display.getDisplay(this.midlet).setCurrent(alert, this.tagForm);
        alert.setTimeout(Alert.FOREVER);
      }
      else
      {
        // Old choices are removed before the search request (responseType 10) starts.
        this.friendChoice.deleteAll();
        AppState.loading = true;
        this.statusMessage = "Searching freind...";
        AppState.state = 12;
        String searchUrl = "http://photoapp.example/fbmanager/search.php?uid=" + this.userId + "&&keyword=" + urlEncode(this.findField.getString()) + "";
        this.serverRequest = new ServerRequest(searchUrl, true, this.midlet, this, 0);
        this.serverRequest.responseType = 10;
        this.serverRequest.execute(4);
      }
    }
    if (c == this.tagActionCommand)
    {
      Alert alert = new Alert("INFO", " Please Search & select any friends to tag", null, AlertType.INFO);
      // Tagging or sharing goes ahead only when friendsAdded and friendCount are both positive;
      // otherwise an alert asks the user to search and select a friend.
      if (this.friendsAdded > 0)
      {
        if (this.friendCount > 0)
        {
          this.tagging = true;
          this.likeMode = false;
          this.commentPosting = false;
          this.friendIndex = 0;
          this.selectedFlags = new boolean[this.friendChoice.size()];
          this.friendChoice.getSelectedFlags(this.selectedFlags);
          for (int i = 0; i < this.friendChoice.size(); i++) {
            if ((this.selectedFlags[i]) && (this.friendCount > 0) && (this.friendIds[i] != null))
            {
              // In tag mode the request carries the tap point as percentages: a tap at (180, 320)
              // sends x = 180 × 100 / 360 = 50 and y = 320 × 100 / 640 = 50.
              if (this.tagMode)
              {
                Display.getDisplay(this.midlet).setCurrent(this);
                AppState.loading = true;
                this.statusMessage = "Posting Tag Please wait...";
                AppState.state = 12;
                // Tag position is sent as a percentage of the screen size
                this.serverRequest = new ServerRequest("https://graph.facebook.com/" + this.photoIds[photoIndex] + "/tags?to=" + this.friendIds[i] + "&&x=" + this.centerX * 100 / this.canvasWidth + "&&y=" + this.centerY * 100 / this.canvasHeight + "&&access_token=" + AppState.accessToken, true, this.midlet, this, 0);
                this.serverRequest.execute(3);
              }
              else
              {
                // In share mode the platform opens the app server's share page with the photo URL
                // and the friend id, and the photo view (state 23) is shown again.
                String f = this.friendIds[i];
                String picUrl = this.photoUrls[photoIndex];
                String shareUrl = "http://photoapp.example/fbmanager/genpic.php?pic_url=" + picUrl + "&&fb_id=" + f + "";
                try
                {
                  Display.getDisplay(this.midlet).setCurrent(this);
                  AppState.state = 23;
                  this.midlet.platformRequest(shareUrl);
                }
                catch (ConnectionNotFoundException e)
                {
                  e.printStackTrace();
                }
              }
            }
          }
        }
        return;
      }
      Display.getDisplay(this.midlet).setCurrent(alert, this.tagForm);
      alert.setTimeout(Alert.FOREVER);
    }
    if (c == this.tagBackCommand)
    {
      // Leaving either form disarms tag mode and returns to the photo view.
      this.actionPressed[2] = false;
      Display.getDisplay(this.midlet).setCurrent(this);
      AppState.state = 23;
      return;
    }
    if (c == this.commentBackCommand)
    {
      this.actionPressed[2] = false;
      Display.getDisplay(this.midlet).setCurrent(this);
      AppState.state = 23;
      return;
    }
    if (c == this.postCommentCommand)
    {
      Alert alert2 = new Alert("INFO", " Message Cant be blank ", null, AlertType.INFO);
      // A caret past the start counts as text. The comment is then posted with commentPosting set
      // and likeMode and tagging cleared.
      if (this.commentField.getCaretPosition() > 0)
      {
        AppState.loading = true;
        this.likeMode = false;
        this.commentPosting = true;
        this.tagging = false;
        this.statusMessage = "Posting Comment .Please wait...";
        AppState.state = 12;
        Display.getDisplay(this.midlet).setCurrent(this);
        postComment();
        return;
      }
      this.statusMessage = "You cant leave message blank";
      Display.getDisplay(this.midlet).setCurrent(alert2, this.commentForm);
      if (this.commentField.getCaretPosition() <= 0)
      {
        alert2.setTimeout(Alert.FOREVER);
      }
      if (c == null)
      {
        showAdZone();
        return;
      }
      if (c == this.srchBackCommand)
      {
        Display.getDisplay(this.midlet).setCurrent(this);
        this.searchForm = new Form("Please enter atleast three words");
        this.nameField = new TextField("Your Name", "", 20, TextField.ANY);
        this.nameField.getString();
        this.searchForm.append(this.nameField);
        this.searchForm.addCommand(this.searchCommand);
        this.searchForm.addCommand(this.searchBackCommand);
        this.searchForm.setCommandListener(this);
        Display.getDisplay(this.midlet).setCurrent(this.searchForm);
        return;
      }
      if (c == this.launcherCmd)
      {
        Display.getDisplay(this.midlet).setCurrent(this);
        AppState.state = 3;
        return;
      }
      if (c == this.searchBackCommand)
      {
        Display.getDisplay(this.midlet).setCurrent(this);
        AppState.state = 3;
        return;
      }
    }
  }

  public final void itemStateChanged(Item i) {}

  // Percent-encodes text as UTF-8 for a value in a URL's query
  private static String urlEncode(String str) {
      StringBuffer sb = new StringBuffer();
      try {
          byte[] bytes = str.getBytes("UTF-8");
          for (int i = 0; i < bytes.length; i++) {
              int b = bytes[i] & 0xFF;
              // Letters, digits and - _ . ~ pass through unchanged; every other byte becomes %XX
              // in upper-case hex. So "a b" gives "a%20b", and "é" (UTF-8 C3 A9) gives "%C3%A9".
              if (((b >= 'a') && (b <= 'z')) || ((b >= 'A') && (b <= 'Z')) || ((b >= '0') && (b <= '9')) || ("-_.~".indexOf(b) != -1)) {
                  sb.append((char) b);
              } else {
                  // b >> 4 picks the high hex digit and b & 0xF the low one. b was masked to
                  // 0..255 first, so both indexes stay within 0..15.
                  sb.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 0xF));
              }
          }
      } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
      }
      return sb.toString();
  }

  /**
   * True only when video.snapshot.encodings mentions both "png" and "image/bmp"; a missing
   * property gives false.
   */
  private static boolean supportsVideoSnapshot() {
      String snapEncodings = System.getProperty("video.snapshot.encodings");
      if ((snapEncodings != null) && (snapEncodings.indexOf("png") != -1) && (snapEncodings.indexOf("image/bmp") != -1)) {
          return true;
      }
      return false;
  }

  /**
   * Encodes pixels as a PNG and writes it to the photos directory, named "PhotoMgr1" plus a random
   * number from 1 to 100000. Without the fileconn.dir.photos property, the first file-system root
   * is used instead. Errors switch to the error dialog in state 20, success sets savedFlag for the
   * "saved" overlay, and the encoded copy is dropped in finally.
   */
  private void saveToFile(int[] pixels) {
      Enumeration rootEnum = null;
      try {
          rootEnum = FileSystemRegistry.listRoots();
          // With no root at all, nextElement throws NoSuchElementException, which lands in the
          // outer catch.
          rootEnum.nextElement().toString();
          this.photosDir = System.getProperty("fileconn.dir.photos");
          this.fileBase = ("PhotoMgr1" + randomInt(1, 100000));
          this.encodedCopy = PngEncoder.encode(AppState.imageWidth, AppState.imageHeight, pixels);
          try {
              if ((this.photosDir == null) || (this.photosDir.equals("null")) || (this.photosDir.equals(""))) {
                  rootEnum = FileSystemRegistry.listRoots();
                  String firstRoot = (String) rootEnum.nextElement();
                  this.photosDir = "file:///" + firstRoot;
              }
          } catch (Exception fce) {
              this.statusMessage = "There is Memeory error";
              AppState.state = 20;
          }
          try {
              FileConnection file = (FileConnection) Connector.open(this.photosDir + this.fileBase + ".png", Connector.READ_WRITE);
              // An existing file of the same name is left untouched.
              if (!file.exists()) {
                  file.create();
                  OutputStream os = file.openOutputStream();
                  os.write(this.encodedCopy);
                  os.flush();
                  os.close();
                  file.close();
              }
          } catch (Exception fce) {
              this.statusMessage = "There is Memeory error";
              AppState.state = 20;
              return;
          }
          this.savedFlag = true;
      } catch (Exception e) {
          this.statusMessage = "There is Some Problem with your image.Please try again";
          AppState.state = 20;
          return;
      } finally {
          this.encodedCopy = null;
      }
  }

  /**
   * Writes saveBytes as a PNG file named "PhotoManager" plus a random number from 1 to 10000,
   * encoding pixels first only when encode is true. The photos directory falls back to the first
   * root, as in saveToFile. Success sets savedFlag; a SecurityException from a refused file
   * permission is dropped silently, and other errors are printed.
   */
  private void saveImage(int[] pixels, boolean encode) {
      Enumeration rootEnum = null;
      FileConnection file = null;
      OutputStream os = null;
      try {
          rootEnum = FileSystemRegistry.listRoots();
          rootEnum.nextElement().toString();
          this.photosDir = System.getProperty("fileconn.dir.photos");
          this.fileBase = ("PhotoManager" + randomInt(1, 10000));
          if (encode) {
              this.saveBytes = PngEncoder.encode(AppState.imageWidth, AppState.imageHeight, pixels);
          }
          if ((this.photosDir == null) || (this.photosDir.equals("null")) || (this.photosDir.equals(""))) {
              rootEnum = FileSystemRegistry.listRoots();
              String firstRoot = (String) rootEnum.nextElement();
              this.photosDir = "file:///" + firstRoot;
          }
          file = (FileConnection) Connector.open(this.photosDir + this.fileBase + ".png", Connector.READ_WRITE);
          if (!file.exists()) {
              file.create();
          }
          os = file.openOutputStream();
          os.write(this.saveBytes);
          os.flush();
          os.close();
          file.close();
          this.savedFlag = true;
          return;
      } catch (SecurityException fce) {
      } catch (Exception e) {
          e.printStackTrace();
          return;
      } finally {
          // the snapshot's own bytes are written once; a later save encodes its pixels
          this.saveBytes = null;
          // Clearing usingImage here makes the gallery view show savedEdited after any save
          // attempt.
          this.usingImage = false;
          try {
              if (os != null) {
                  os.close();
              }
              if (file != null) {
                  file.close();
              }
          } catch (IOException e) {
          }
      }
  }

}
