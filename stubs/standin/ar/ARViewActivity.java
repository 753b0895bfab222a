// Stand-in for an AR engine's view (an AR engine is not rebuilt here): a plain activity that shows
// the URL it was given, and whether it was opened as an exclusive view.
package standin.ar;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ARViewActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("AR view\n" + getIntent().getStringExtra("INTENT_EXTRA_URL_EXTERN")
                + (getIntent().getBooleanExtra("INTENT_EXCLUSIVE", false) ? "\n(exclusive)" : ""));
        setContentView(text);
    }
}
