/*
 * Menu screen: onCreate shows the market layout and gives four image views click handlers. Each
 * handler starts one screen, MarketSearchActivity, MarketBarcodeActivity, MarketGroupActivity or
 * MarketCompareActivity, with an explicit intent and no extras. The activity keeps no state of its
 * own.
 */
package sh.price.dzwjt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class MarketMainActivity extends Activity {
    // 该方法是Activity 的一个系统回调方法, 在 Activity 销毁前会被系统自动调用
    public void onDestroy() {
        super.onDestroy();

        // Runs after the base teardown and only swaps in an empty layout, which replaces the menu
        // views as the content view.
        setContentView(R.layout.view_null); // 设置一个空布局
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.p_market_main);

        // The layout must contain all four ids, because each lookup result is used without a null
        // check.
        ImageView iv11 = findViewById(R.id.imageView11);
        // 模糊搜索
        iv11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent localIntent = new Intent(MarketMainActivity.this, MarketSearchActivity.class);
                MarketMainActivity.this.startActivity(localIntent);
            }
        });

        ImageView iv21 = findViewById(R.id.imageView21);
        // 扫描条形码
        iv21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent localIntent = new Intent(MarketMainActivity.this, MarketBarcodeActivity.class);
                MarketMainActivity.this.startActivity(localIntent);
            }
        });

        ImageView iv31 = findViewById(R.id.imageView31);
        // 商品分组
        iv31.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent localIntent = new Intent(MarketMainActivity.this, MarketGroupActivity.class);
                MarketMainActivity.this.startActivity(localIntent);
            }
        });

        ImageView iv51 = findViewById(R.id.imageView51);
        // 市场比价单
        iv51.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent localIntent = new Intent(MarketMainActivity.this, MarketCompareActivity.class);
                MarketMainActivity.this.startActivity(localIntent);
            }
        });
    }
}
