// Stand-in for the camera (a device, not rebuilt here), written for this project: the scan page takes
// the text of the code as it is typed and answers it as zxing-android-embedded's capture screen does.
package camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.lorleto.core.R;

import com.google.zxing.client.android.Intents;

public class ScanCaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText code = new EditText(this);
        code.setId(R.id.edt_scan_code);
        Button confirm = new Button(this);
        confirm.setId(R.id.btn_scan_code);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(v -> {
            if (code.getText().length() == 0) return;
            setResult(RESULT_OK, new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, code.getText().toString())
                    .putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE"));
            finish();
        });
        layout.addView(code);
        layout.addView(confirm);
        setContentView(layout);
    }
}
