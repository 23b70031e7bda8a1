/*
 * Fills the messagebox layout from the Creater: the title, a TextView added to the content frame,
 * the OK button and the cancel button. setupContentText and setupOkButton are protected steps a
 * subclass can replace, and both rely on creater and contentView being set earlier in onCreate.
 */
package com.cybezo.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cybezo.zsyp.R;

/**
 * A message box shown as an activity, so it can appear from outside any screen. The intent
 * carries its Creater under "creater"; OK and cancel close it.
 */
public class SystemAlertDialog extends Activity {
    protected MessageBoxFactory.Creater creater;
    protected Button okButton;
    private TextView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messagebox);
        // The intent must carry this extra; every later step reads from it.
        creater = (MessageBoxFactory.Creater) getIntent().getSerializableExtra("creater");
        ((TextView) findViewById(R.id.title_name)).setText(creater.mTitle);
        // Made before setupContentText, which writes into it.
        contentView = new TextView(this);
        ((FrameLayout) findViewById(R.id.dialog_content)).addView(contentView);
        setupContentText();
        setupOkButton();
        Button cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setText(creater.cancelText);
        // A null cancelText hides the cancel button.
        cancelButton.setVisibility(creater.cancelText == null ? View.GONE : View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void setupContentText() {
        contentView.setText(creater.content);
    }

    protected void setupOkButton() {
        okButton = (Button) findViewById(R.id.ok_button);
        okButton.setText(creater.okText);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void finishWithAnimation() {
        finish();
        // Called right after finish so that closing uses the fade animations.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
