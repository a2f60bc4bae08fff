/*
 * Loads the address passed in the "id" extra into a WebView set up for JavaScript, file access and
 * overview scaling, but only when isWebUrl accepts it; any other value leaves the view empty.
 */
package sh.price.dzwjt;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class LyjdDetActivity extends Activity {
    WebView webView1 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.p_lyjd_det);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String id = bundle.getString("id");
        // 获取Webview
        webView1 = findViewById(R.id.webView1);
        webView1.setInitialScale(200);
        // 启用支持javascript
        WebSettings settings = webView1.getSettings();
        settings.setJavaScriptEnabled(true);
        // 设置可以访问文件
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAllowFileAccess(true);
        // 设置支持缩放
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        // 将图片调整到合适的大小
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        if (isWebUrl(id)) {
            webView1.loadUrl(id);
        }
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
