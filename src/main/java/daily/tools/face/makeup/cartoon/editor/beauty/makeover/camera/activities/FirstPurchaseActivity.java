/*
 * Purchase intro screen with back disabled, so its continue button is the only way on; the button
 * opens GoPremiumActivity and finishes this screen.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;

/**
 * Purchase intro screen
 */
public class FirstPurchaseActivity extends BaseActivity {

    private LinearLayout continueButton;

    @Override
    public void onBackPressed() {
        //Disabled
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_purchase);
        setupContinueButton();
    }

    /**
     * Just goes to premium activity where inapp billing is done
     */
    void setupContinueButton() {
        continueButton = findViewById(R.id.ll_continue);
        continueButton.setOnClickListener(v -> {
            // Disabling the button on the first click keeps a second tap from starting
            // GoPremiumActivity twice before this activity finishes.
            continueButton.setEnabled(false);
            Intent goPremiumIntent = new Intent(FirstPurchaseActivity.this, GoPremiumActivity.class);
            startActivity(goPremiumIntent);
            // Finishing removes this screen from the stack, so leaving the premium screen never
            // returns here.
            finish();
        });
    }

}
