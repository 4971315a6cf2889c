package com.elvinex.attendance.ucheckplusstud_sirip.Activity;

import android.os.Bundle;
import android.view.View;

import unnamed.FingerprintAuthFragment;

/**
 * 지문인식 화면 출력용 액티비티
 * - 지문인식 성공후 넘겨줄 액티비티 아이디를 받아와 프래그먼트에 전달함
 */
public class FingerPrintCheckActivity extends BaseFragmentActivity {

    public FingerprintAuthFragment fingerPrintFragment;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // 툴바, 인포바, 하단바 제거
        setToolbarVisibility(View.GONE);
        setInfoBarVisibility(View.GONE);
        setBottomBarVisibility(View.GONE);

        lockDrawer();

        // The id of the activity to open after a successful scan goes straight to the fragment; it
        // is null if the extra is absent.
        String nextActivityId = getIntent().getStringExtra("NEXT_ACTIVITY_ID");
        fingerPrintFragment = new FingerprintAuthFragment(nextActivityId);
        replaceFragment(fingerPrintFragment);
    }

}
