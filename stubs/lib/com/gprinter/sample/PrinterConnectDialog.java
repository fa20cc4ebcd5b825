// Stand-in for PrinterConnectDialog of the Gprinter sample: a screen listing the printer slots with
// the connection state passed in "connect.status".
package com.gprinter.sample;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class PrinterConnectDialog extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("打印机");
        boolean[] status = getIntent().getBooleanArrayExtra("connect.status");
        String[] rows = new String[status == null ? 0 : status.length];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = "打印机 " + (i + 1) + "：" + (status[i] ? "已连接" : "未连接");
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(list);
    }
}
