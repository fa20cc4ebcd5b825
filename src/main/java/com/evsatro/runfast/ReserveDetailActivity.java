/*
 * Shows a fixed screen from the layout activity_reserve_detail, titled "储备金流程". Its back button
 * closes it, and onResume and onPause report the screen's session to the analytics SDK.
 */
package com.evsatro.runfast;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/*
 * 储备金流程
 */
public class ReserveDetailActivity extends BaseActivity {
    private Button backButton;
    private TextView titleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_detail);
        backButton = (Button) findViewById(R.id.head_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The title is set in code after the layout is inflated, so the header view shows "储备金流程".
        titleTextView = (TextView) findViewById(R.id.head_titleView);
        titleTextView.setText("储备金流程");
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
   }

   @Override
   protected void onPause() {
       super.onPause();
       MobclickAgent.onPause(this);
   }
}
