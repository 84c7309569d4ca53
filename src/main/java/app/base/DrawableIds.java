/*
 * Holds a flat table of named int values in public static fields, declared in strictly ascending
 * order, so no two fields share a value. The fields are not final, so assigning one changes what
 * every later reader sees. Nothing in the class reads or writes them itself.
 */
package app.base;

/**
 * Abstract, with no declared constructor or methods, so it is never instantiated and serves only
 * as a namespace for the static fields below.
 */
public abstract class DrawableIds {
    /**
     * Most plain-named entries sit just before their "Selector" twin. The gap varies: addLayer and
     * addLayerSelector are one apart, eye and eyeSelector two, and copy and copySelector three, so
     * no fixed offset between a name and its selector can be assumed.
     */
    public static int addLayer = 2131230840;
    public static int addLayerSelector = 2131230841;
    public static int btnTransparentRoundedSelector = 2131230977;
    public static int btnTransparentSelector = 2131230978;
    public static int closeButton = 2131230982;
    public static int copy = 2131230985;
    public static int copyButtonSelector = 2131230986;
    public static int copySelector = 2131230988;
    public static int drawing = 2131231003;
    public static int erase = 2131231008;
    public static int eraseSelector = 2131231009;
    public static int eraser = 2131231010;
    public static int eye = 2131231012;
    public static int eyeSelector = 2131231014;
    public static int eyeSlash = 2131231015;
    public static int eyeSlashSelector = 2131231016;
    public static int gradient = 2131231022;
    public static int gradientView = 2131231029;
    public static int help = 2131231031;
    public static int helpSelector = 2131231033;
    public static int home = 2131231034;
    public static int homeSelector = 2131231035;
    public static int loadImage = 2131231038;
    public static int loader = 2131231054;
    public static int lock = 2131231055;
    public static int lockSelector = 2131231065;
    public static int minusButton = 2131231066;
    public static int negative = 2131231068;
    public static int negativeSelector = 2131231069;
    public static int pasteButton = 2131231071;
    public static int plusButton = 2131231072;
    public static int positive = 2131231073;
    public static int positiveSelector = 2131231074;
    public static int reduce = 2131231075;
    public static int reduceSelector = 2131231077;
    public static int redoSelector = 2131231078;
    public static int ruler = 2131231079;
    public static int rulerSelector = 2131231080;
    public static int saveButtonSelector = 2131231082;
    public static int saveSelector = 2131231083;
    public static int selectArea = 2131231095;
    public static int selectButtonSelector = 2131231096;
    public static int selectSelector = 2131231097;
    public static int serial = 2131231100;
    public static int settingsSelector = 2131231106;
    public static int sidebarSelector = 2131231107;
    public static int undoSelector = 2131231109;
    public static int wandSelector = 2131231110;
    /**
     * From textSize down to home_close the values rise by exactly one per field, with no gaps,
     * after a jump of forty above wandSelector. A new entry that keeps the table ascending and
     * free of duplicates therefore needs a value above home_close.
     */
    public static int textSize = 2131231150;
    public static int lineSpacing = 2131231151;
    public static int font = 2131231152;
    public static int textColor = 2131231153;
    public static int opacity = 2131231154;
    public static int letterSpacing = 2131231155;
    public static int alignLeft = 2131231156;
    public static int alignCenter = 2131231157;
    public static int alignRight = 2131231158;
    public static int textWidth = 2131231159;
    public static int highlight = 2131231160;
    public static int shadow = 2131231161;
    public static int shadowSize = 2131231162;
    public static int shadowNone = 2131231163;
    public static int glow = 2131231164;
    public static int brightness = 2131231165;
    public static int contrast = 2131231166;
    public static int saturation = 2131231167;
    public static int blur = 2131231168;
    public static int reference = 2131231169;
    public static int background = 2131231170;
    public static int bold = 2131231171;
    public static int italic = 2131231172;
    public static int upperCase = 2131231173;
    public static int lowerCase = 2131231174;
    public static int home_ltr = 2131231175;
    public static int home_rtl = 2131231176;
    public static int home_close = 2131231177;
}
