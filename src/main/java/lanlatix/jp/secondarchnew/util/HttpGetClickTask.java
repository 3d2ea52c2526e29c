package lanlatix.jp.secondarchnew.util;

/**
 * Fire-and-forget hit on the ad click counter; callers pass app as params[0] and ad_num as
 * params[1], like HttpGetCounterTask.
 */
public class HttpGetClickTask extends HttpGetCounterTask {

    // クリックカウンターのURL
    private static final String clickUrl = "http://ads.example/redirectad/click_new.php";

    // constructor
    public HttpGetClickTask() {
        // Only the URL differs. The parameters and request handling come from HttpGetCounterTask.
        super(clickUrl);
    }
}
