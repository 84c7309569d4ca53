/*
 * Lists named int values in public static fields. OnboardingActivity passes five of them to
 * findViewById to reach its views: viewPager, skipButtonId, nextButtonId, tabLayout and
 * backgroundViewId. The values are declared in strictly ascending order, so each one is distinct.
 * The fields are not final, so a reassignment would be seen by every later lookup.
 */
package app.base;

/**
 * Abstract and with no members other than the fields, so it is used only through static access.
 */
public abstract class ViewIds {

    public static int addLayerButton = 2131361898;
    public static int backgroundViewId = 2131361906;
    public static int bottomSheet = 2131361907;
    public static int btnConfirmation = 2131361918;
    public static int btnDeniel = 2131361919;
    public static int brightnessZ = 2131361920;
    public static int brightnessValue = 2131361921;
    public static int brightnessValueClose = 2131361922;
    public static int brightnessValueMinus = 2131361923;
    public static int brightnessValuePlus = 2131361924;
    public static int buttonStatus = 2131361925;
    public static int buttonStatusH = 2131361926;
    public static int buttonStatusV = 2131361927;
    public static int buttonTextContainerSelect = 2131361932;
    public static int buttonTextContainerWand = 2131361933;
    public static int colorButton = 2131361934;
    public static int colorButtonText = 2131361935;
    public static int colorRec = 2131361937;
    public static int colorSurface = 2131361938;
    public static int colorPickerWand = 2131361939;
    public static int container = 2131361940;
    public static int controlScrollable = 2131361941;
    public static int coordinates = 2131361942;
    public static int coordinatesField = 2131361943;
    public static int copyPasteStatus = 2131361944;
    public static int eyeButton = 2131361945;
    public static int gridStatus = 2131361946;
    public static int gridStatusH = 2131361947;
    public static int gridStatusV = 2131361948;
    /**
     * nextButtonId and skipButtonId are two apart, and no field here holds the value between them.
     */
    public static int nextButtonId = 2131361949;
    public static int skipButtonId = 2131361951;
    public static int layers = 2131361952;
    public static int mainContainer = 2131361953;
    public static int mainImageView = 2131361954;
    public static int messageTextView = 2131361955;
    public static int navigationClose = 2131361958;
    public static int navigationSave = 2131361959;
    public static int navigationSettings = 2131361960;
    public static int opacityValueClose = 2131361961;
    public static int opacityValueMinus = 2131362029;
    public static int overflowSettings = 2131362048;
    public static int overlayDropdown = 2131362049;
    /**
     * Distinct from viewPager further down; the onboarding screen looks up its pager with
     * viewPager, not with this field.
     */
    public static int pager = 2131362050;
    public static int pixelValueClose = 2131362051;
    public static int pixelValueMinus = 2131362052;
    public static int pixelValuePlus = 2131362053;
    public static int rectangleActionsMinusValue = 2131362054;
    public static int rectangleBackground = 2131362170;
    public static int redoButton = 2131362176;
    public static int reduceValue = 2131362189;
    public static int reduceValueClose = 2131362191;
    public static int reduceValueMinus = 2131362220;
    public static int rulesCb = 2131362262;
    public static int run = 2131362369;
    public static int speedValueClose = 2131362427;
    public static int speedValueMinus = 2131362435;
    public static int speedValuePlus = 2131362469;
    /**
     * The onboarding screen uses this field for its tab strip; tabs, at the end of the list, holds
     * a different value.
     */
    public static int tabLayout = 2131362479;
    public static int status = 2131362502;
    public static int title = 2131362506;
    public static int titleAdditionalInfo = 2131362514;
    public static int titleGradient = 2131362515;
    public static int titleId = 2131362516;
    public static int titleName = 2131362517;
    public static int titleSerial = 2131362518;
    public static int titleText1 = 2131362519;
    public static int titleText2 = 2131362520;
    public static int titleText3 = 2131362526;
    public static int transformContainer = 2131362543;
    public static int valueGridH = 2131362544;
    public static int valueGridHContainer = 2131362545;
    public static int valueGridV = 2131362546;
    public static int valueGridVContainer = 2131362547;
    public static int windowActiveSettings = 2131362548;
    public static int windowActiveConstraintsChangeSize = 2131362559;
    public static int windowActiveData = 2131362562;
    public static int viewPager = 2131362563;
    public static int windowActivityChangeLanguage = 2131362565;
    public static int zoomConstraints = 2131362573;
    public static int image = 2131362590;
    public static int tabs = 2131362591;
}
