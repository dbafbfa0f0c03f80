package beldatra.com.mysmartmirror2;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened by Login_Activity when the user's settings hold no SelectedTime yet.
 */
public class Splash_Activity extends AppCompatActivity {
}
