package beldatra.com.mysmartmirror2;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened by Login_Activity once the user's settings are copied into preferences.
 */
public class WebViewActivity extends AppCompatActivity {
}
