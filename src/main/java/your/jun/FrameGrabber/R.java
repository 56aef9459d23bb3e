package your.jun.FrameGrabber;

/* AUTO-GENERATED FILE.  DO NOT MODIFY.
 *
 * This class was automatically generated from the
 * resource data.  It should not be modified by hand.
 */

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static int pic = 0x7f010000;
        public static int pic_val = 0x7f010001;
        public static int size = 0x7f010002;
        public static int size_val = 0x7f010003;
        public static int sort = 0x7f010004;
        public static int sort2 = 0x7f010005;
        public static int sort_val = 0x7f010006;
        public static int sort_val2 = 0x7f010007;
    }

    public static final class drawable {
        private drawable() {}

        public static int button_background = 0x7f060003;
        public static int button_background_pressed = 0x7f060004;
        public static int button_state = 0x7f060005;
        public static int ic_launcher_background = 0x7f060021;
    }

    public static final class layout {
        private layout() {}

        public static int main = 0x7f090004;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0a0000;
        public static int ic_launcher_foreground = 0x7f0a0001;
        public static int ic_launcher_round = 0x7f0a0002;
    }

    public static final class string {
        private string() {}

        public static int aboutApp = 0x7f0b0000;
        public static int app_name = 0x7f0b0002;
        public static int bCapture = 0x7f0b0003;
        public static int bPlay = 0x7f0b0004;
        public static int bStop = 0x7f0b0005;
        public static int capturedImage = 0x7f0b000d;
        public static int capturedImageList = 0x7f0b000e;
        public static int confirmation = 0x7f0b0021;
        public static int decide = 0x7f0b0023;
        public static int evaluate = 0x7f0b0024;
        public static int evaluateLater = 0x7f0b0025;
        public static int evaluationMessage = 0x7f0b0026;
        public static int evaluationTitle = 0x7f0b0027;
        public static int failedSavedImage = 0x7f0b0028;
        public static int getPermissionsMessage = 0x7f0b002c;
        public static int getPermissionsTitle = 0x7f0b002d;
        public static int notCaptureVideo = 0x7f0b0031;
        public static int notEvaluate = 0x7f0b0032;
        public static int notSelectDir = 0x7f0b0033;
        public static int notSelectVideo = 0x7f0b0034;
        public static int progressCapture = 0x7f0b0040;
        public static int progressCapturePrefix = 0x7f0b0041;
        public static int progressCaptureTime = 0x7f0b0042;
        public static int saveCapturedImagePrefix = 0x7f0b004a;
        public static int saveCapturedImageSuffix = 0x7f0b004b;
        public static int saveFormatSummary = 0x7f0b004c;
        public static int saveFormatTitle = 0x7f0b004d;
        public static int saveImage = 0x7f0b004e;
        public static int saveSettings = 0x7f0b004f;
        public static int savedImage = 0x7f0b0050;
        public static int selectLocationSummary = 0x7f0b0051;
        public static int selectLocationTitle = 0x7f0b0052;
        public static int select_movie = 0x7f0b0053;
        public static int select_movie_with_file_manager = 0x7f0b0054;
        public static int setting = 0x7f0b0055;
        public static int specifySaveLocationSummary = 0x7f0b0056;
        public static int specifySaveLocationTitle = 0x7f0b0057;
        public static int versionTitle = 0x7f0b0059;
    }

    public static final class xml {
        private xml() {}

        public static int pref = 0x7f0e0001;
    }
}
