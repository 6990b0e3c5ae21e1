/*
 * Holds app-wide settings as mutable static fields and builds HTML pages for display. GetContent
 * wraps a body fragment in a page and passes the stylesheet through ModifyCss, which enlarges px
 * font sizes by level. GetTranslatedContent injects a Google Translate script and a placeholder
 * that keeps the page hidden until translation completes, and does nothing when LANGUAGE_CODE is
 * "en". The service URLs are concatenated from IP once at class initialization.
 */
package com.dorvotor.rer.shortcasesinmedicine.fndbas;

import com.dorvotor.rer.shortcasesinmedicine.fndbas.objects.FndCustomMessage;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.objects.FndResolution;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FndConfig {

    // The server address is a setting: the system property rer.server points it elsewhere.
    public static String IP= System.getProperty("rer.server", "https://app.example/android/5.1/");
    /**
     * Built from IP when the class initializes, so assigning IP afterwards leaves these URLs
     * pointing at the earlier server.
     */
    public static String URL_SERVICE_AVAILABLE=IP+"fndbas/server.php";
    public static String URL_GET_INFO=IP +"fndbas/getinfo.php";
    public static String URL_REGISTRATION=IP+"fndbas/registration.php";
    public static String LANGUAGE_CODE="en";
    public static boolean GOOGLE_REVIEW_ENABLED=false;
    public static int LOGINS_FOR_RATE_APP=5;
    public static String REFERRER="";
    public static String SHARE_LINK="";
    public static String REFERALL_CODE="";
    public static int REFERRER_COUNT=0;
    public static boolean REFERRAL_PROGRAM=false;
    public static int PURCHASE_DISCOUNT=0;
    public static String PURCHASE_IAP="";
    // The app's licence key for in-app billing (the Play Console's base64 public key).
    public static String BASE64_ENCODED_PUBLIC_KEY="";
    public static boolean VIDEO_PROGRAM =false;
    public static boolean ADMOB_APP_OPEN=true;
    public static boolean ADMOB_BANNER=true;
    public static boolean ADMOB_NATIVE=true;
    public static boolean ADMOB_REWARDS=true;
    public static boolean ADMOB_INTERSTITIAL=true;
    public static int ADMOB_NATIVE_INTERVAL=7;
    public static boolean IS_TABLET=false;
    public static FndResolution RESOLUTION=null;
    public static FndCustomMessage CUSTOM_MESSAGE=null;
    public static boolean SS_ENABLED = false;
    public static boolean APP_BOTTOM_BANNER=false;
    public static boolean MAIN_LOADED=false;
    public static String WEBSITE_URL="https://www.app.example/";
    public static String WHATSAPP_URL="";
    public static String YOUTUBE_URL="";
    public static String SURGICAL_APP_URL="";
    public static String PEDIATRIC_APP_URL="";
    public static boolean LOAD_REWARD_AD= false;

    public static int REWARD_AD_TOKENS=1;
    public static int REWARD_REFERRER_TOKENS=5;

    public static int FREE_PREMIUM_DAYS=7;
    public static int FREE_PREMIUM_TOKENS=50;

    public static int CURRENT_TOKENS=0;

    /**
     * Name of the SharedPreferences file that FndBaseFragment reads the purchase flag from.
     */
    public static String SHARED_PREFERENCE="RERMED";

    /**
     * Each insertion is skipped silently when its marker is absent, and markers match literally,
     * so only a bare "<body>" gets the placeholder while the closing div before "</body>" is added
     * regardless.
     */
    public static String GetTranslatedContent(String content){
        // Inject the Google Translate script and a shimmer placeholder shown until translation finishes
        if (FndConfig.LANGUAGE_CODE.equals("en"))
            return content;

        // The translatePage callback makes the myWebView div visible and hides the shimmer only
        // once translation finishes; the cb parameter of the element.js URL makes the loaded
        // library call gtElInit.
        String gscript="<script>" +
                "function gtElInit() {" +
                "var lib = new google.translate.TranslateService();" +
                "lib.translatePage('en', '"+ FndConfig.LANGUAGE_CODE+"', function () {" +
                "document.getElementById('myWebView').style.visibility = 'visible';" +
                "document.getElementById('shimmer').style.display = 'none';" +
                "});" +
                "}</script> " +
                "<script src=\"https://translate.google.com/translate_a/element.js?cb=gtElInit&amp;hl=en-US&amp;client=wt\" type=\"text/javascript\"></script>";

        // 7 is the length of "</head>", so the script is placed right after the closing head tag.
        int pos = content.indexOf("</head>");
        if (pos != -1)
            content = content.substring(0, pos + 7) + gscript + content.substring(pos + 7);

        String shimmer="<div id=\"shimmer\" class=\"shimmer\">"+
                "<div class=\"shimmer-card\">"+
                "</div>";

                shimmer +="</div>";

        shimmer +="<div id=\"myWebView\" style=\"visibility: hidden;\">";

        // 6 is the length of "<body>"; the shimmer block and the opening of the hidden myWebView
        // div go straight after it.
        pos = content.indexOf("<body>");
        if (pos != -1)
            content = content.substring(0, pos + 6) + shimmer + content.substring(pos + 6);

        // Closes the myWebView div just before "</body>", so the whole original body sits inside
        // the hidden div.
        pos = content.indexOf("</body>");
        if (pos != -1)
            content = content.substring(0, pos) + "</div>" + content.substring(pos);

        return content;
    }

    /**
     * The output is meta tags, an empty head, the font-adjusted stylesheet, then content inside
     * body, so it contains every marker GetTranslatedContent looks for.
     */
    public static String GetContent(String styleSheet, String content, int fontLevel){

        String result="<html><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">";

        result +="<head></head>";

        result +=FndConfig.ModifyCss(styleSheet,fontLevel);
        result +="<body>";
        result += content;
        result += "</body></html>";

        return result;
    }

    /**
     * Example: fontLevel 1 turns "font-size: 14px;" into "font-size: 16px;" and level 2 into
     * "font-size: 18px;"; any other level keeps sizes. Only whole-number px values followed by ";"
     * match, so "14.5px;" or "1em;" stay untouched.
     */
    public static String ModifyCss(String css, int fontLevel){
        Pattern pattern = Pattern.compile("(font-size:[\\s]*)([0-9]+)(px;)");

        Matcher matcher = pattern.matcher(css);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            int currentFontSize = Integer.parseInt(matcher.group(2));

            if(fontLevel==1)
                currentFontSize+=2;
            else if (fontLevel==2)
                currentFontSize+=4;

            // $1 and $3 put back the captured prefix, with its spacing, and "px;";
            // appendReplacement also copies the text between matches into sb.
            matcher.appendReplacement(sb, "$1" + currentFontSize + "$3");

        }
        // Copies the text after the last match, without which the rest of the stylesheet would be
        // dropped.
        matcher.appendTail(sb);
        return sb.toString();
    }

    public static String FIREBASE_SHARE_LINK="https://share.app.example/?link=http://www.app.example?code=";
}
