/*
 * Inflates the activity_selfix_history layout and does nothing else: no views are looked up, no
 * listeners set and no extras read.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;

public class SelfixHistoryActivity extends AppCompatActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_selfix_history);
  }
}
