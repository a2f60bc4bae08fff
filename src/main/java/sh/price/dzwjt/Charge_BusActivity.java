/*
 * Lists bus routes under nine numbered headings in an ExpandableListView and opens every heading
 * at start. The route labels, a matching id table and a placeholder child table go together to
 * BusListViewAdapter, and their rows line up by index with the group array.
 */
package sh.price.dzwjt;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ExpandableListView;

import sh.price.treeview.BusListViewAdapter;

public class Charge_BusActivity extends Activity {
    private static final String TAG = "Main";
    ExpandableListView mExpandableListView;
    BusListViewAdapter mExpandableListViewAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_charge_bus);
        // 画面上方的标题
        String[] group = {"1", "2", "3", "4", "5", "6", "7", "8", "9"};
        // Row i holds the routes shown under heading group[i], so this table needs exactly one row
        // per heading; the first row, under "1", has sixteen entries.
        String[][] gridViewChild = {{"K1路", "K10路", "K11路", "K13路", "K16路", "K17路", "K108路",
                "K18路", "K19路", "K112路", "K139路", "K147路", "K148路","134路","138路",
                "K112路"},
                {"K2路", "K21路", "K22路", "K23路", "K24路", "K25路", "K26路",
                        "K27路", "K28路","K235路","K249路"},
                {"K3路", "K315路", "K351路", "K329路",
                        "K330路", "K332路", "K345路","K346路"},
                {"K4路", "K431路","436路","437路"},
                {"K5路"},
                {"K6路"},
                {"K7路"},
                {"K8路"},
                {"K9路"},
        };
        // grid中每个item的id号
        String[][] gridViewChildId = {{"K1路", "K10路", "K11路", "K13路", "K16路", "K17路", "K108路",
                "K18路", "K19路", "K112路", "K139路", "K147路", "K148路","134路","138路",
                "K112路"},
                {"K2路", "K21路", "K22路", "K23路", "K24路", "K25路", "K26路",
                        "K27路", "K28路","K235路","K249路"},
                {"K3路", "K315路", "K351路", "K329路",
                        "K330路", "K332路", "K345路","K346路"},
                {"K4路", "K431路","436路","437路"},
                {"K5路"},
                {"K6路"},
                {"K7路"},
                {"K8路"},
                {"K9路"},
        };

        // 下部分gridView的空数据
        String[][] child = {
                {""},
                {""},
                {""},
                {""},
                {""},
                {""},
                {""},
                {""},
                {""},
        };

        // 从该页面的布局文件中引入ExpandableListView控件

        mExpandableListView = findViewById(R.id.expandableListView);
        //ExpandableListView控件设置相应的adapter
        mExpandableListViewAdapter = new BusListViewAdapter(this, group, gridViewChild, gridViewChildId, child);
        // The adapter has to be set before the loop below, because expandGroup works on the groups
        // this adapter reports.
        mExpandableListView.setAdapter(mExpandableListViewAdapter);


        // 默认展开所有的group
        for (int i = 0; i < group.length; i++) {
            // Runs for indices 0 to 8, one per entry of group, so it stays in step with the
            // adapter only while group and the child tables keep the same length.
            mExpandableListView.expandGroup(i);
        }


    }
}
