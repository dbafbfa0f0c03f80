/*
 * Lets a user sign in or register with Firebase email and password authentication, then copies
 * that user's mirror settings from the Realtime Database into local SharedPreferences and opens
 * the next screen. A single screen switches between login mode and register mode only by changing
 * view visibility, and both the back image and the system back button leave register mode or close
 * the activity. Registration writes a "Personal Info" node and then a "Details" node of default
 * values, one after the other, before it joins the login path in Proceed_To_Webview. That method
 * reads Details once, stores it locally, and opens WebViewActivity or Splash_Activity depending on
 * SelectedTime.
 */
package beldatra.com.mysmartmirror2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.HashMap;
import java.util.Map;

public class Login_Activity extends AppCompatActivity {

    /**
     * Assigned in initViews and used for sign-in, account creation and, in Proceed_To_Webview, the
     * uid of the signed-in user.
     */
    FirebaseAuth mAuth;

    /**
     * Loading indicator shown while a network call is pending. Failure paths hide it again, but
     * success paths leave it visible because the activity finishes.
     */
    AVLoadingIndicatorView avi;

    EditText emailEdit, passwordEdit, nameEdit;
    Button loginBtn, registerBtn, goToRegisterBtn;
    ImageView backImage;

    /**
     * Both preference fields are assigned only in Proceed_To_Webview, and the editor is then used
     * inside the asynchronous database callback.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Assigned before initViews and the listeners, because the back and register handlers
        // below toggle its visibility.
        accountMessageText = findViewById(R.id.txtView_account_message);

        // Must run before any listener is attached, since the handlers dereference the view and
        // auth fields it assigns.
        initViews();

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Register mode is recognised only by registerBtn being visible. This branch
                // restores login mode, and nameEdit becomes INVISIBLE rather than GONE, so it
                // keeps its layout space.
                if (registerBtn.getVisibility() == View.VISIBLE){
                    registerBtn.setVisibility(View.GONE);
                    loginBtn.setVisibility(View.VISIBLE);
                    goToRegisterBtn.setVisibility(View.VISIBLE);
                    accountMessageText.setVisibility(View.VISIBLE);
                    nameEdit.setVisibility(View.INVISIBLE);
                }else {
                    finish();
                }
            }
        });

        goToRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enters register mode by hiding the login controls and showing the name field and
                // the register button.
                loginBtn.setVisibility(View.GONE);
                registerBtn.setVisibility(View.VISIBLE);
                goToRegisterBtn.setVisibility(View.GONE);
                accountMessageText.setVisibility(View.GONE);
                nameEdit.setVisibility(View.VISIBLE);
            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked, and the first empty field gets the error and stops
                // the click. A password of only spaces passes this check but is sent trimmed to an
                // empty string.
                if (emailEdit.getText().toString().isEmpty()) {
                    emailEdit.setError("Please Provide with your Email Id");
                    return;
                }
                if (passwordEdit.getText().toString().isEmpty()){
                    passwordEdit.setError("Please Enter a password");
                    return;
                }
                // The listener is registered with the activity, so the Tasks API drops it if the
                // activity stops before sign-in completes.
                avi.setVisibility(View.VISIBLE);
                mAuth.signInWithEmailAndPassword(emailEdit.getText().toString().trim(),
                        passwordEdit.getText().toString().trim())
                        .addOnCompleteListener(Login_Activity.this, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    // On success the indicator stays visible while
                                    // Proceed_To_Webview loads the user's settings.
                                    Proceed_To_Webview();
                                }else{
                                    Log.v("LoggingIn__", "signInWithEmail:failure", task.getException());
                                    Toast.makeText(Login_Activity.this, "Authentication failed. Error: \n" + task.getException().getMessage(),
                                            Toast.LENGTH_SHORT).show();

                                    avi.setVisibility(View.GONE);
                                }
                            }
                        });
            }
        });

        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Register mode checks name, then email, then password, and only the first missing
                // one is flagged.
                if (nameEdit.getText().toString().isEmpty()){
                    nameEdit.setError("Name Required!");
                    return;
                }
                if (emailEdit.getText().toString().isEmpty()){
                    emailEdit.setError("Please Provide with your Email Id");
                    return;
                }
                if (passwordEdit.getText().toString().isEmpty()){
                    passwordEdit.setError("Please Enter a password");
                    return;
                }

                avi.setVisibility(View.VISIBLE);
                mAuth.createUserWithEmailAndPassword(emailEdit.getText().toString().trim(),
                        passwordEdit.getText().toString().trim())
                        .addOnCompleteListener(Login_Activity.this, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    Log.v("Registration__", "createUserWithEmail: Success");

                                    // A successful createUserWithEmailAndPassword also signs the
                                    // new user in, so getCurrentUser returns that account here.
                                    FirebaseUser user = mAuth.getCurrentUser();
                                    final DatabaseReference Data = FirebaseDatabase.getInstance().getReference()
                                            .child("Users").child(user.getUid());

                                    // Email is stored trimmed, as it was sent to auth, but the
                                    // name is stored exactly as typed.
                                    Map<String, String> Profile_Data = new HashMap<>();
                                    {
                                        Profile_Data.put("Email", emailEdit.getText().toString().trim());
                                        Profile_Data.put("Name", nameEdit.getText().toString());
                                    }

                                    // Default settings. The "Null" URL strings are the placeholder
                                    // that Proceed_To_Webview skips, and a SelectedTime of 0 makes
                                    // it open Splash_Activity with an error toast. A freshly
                                    // registered user therefore lands on the splash screen until
                                    // the values are changed elsewhere.
                                    Map<String, Object> Detail_Data = new HashMap<>();
                                    {
                                        Detail_Data.put("URL0", "Null");
                                        Detail_Data.put("URL1", "Null");
                                        Detail_Data.put("URL2", "Null");
                                        Detail_Data.put("URL3", "Null");
                                        Detail_Data.put("URL4", "Null");
                                        Detail_Data.put("isDateTimeShow", false);
                                        Detail_Data.put("ClockFormat", 0);
                                        Detail_Data.put("SelectedTime", 0);
                                    }

                                    // A failed write shows its reason and hides the indicator again
                                    final OnFailureListener Write_Failed = new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            Toast.makeText(Login_Activity.this, "Registration failed. Error: \n" + e.getMessage(),
                                                    Toast.LENGTH_SHORT).show();
                                            avi.setVisibility(View.GONE);
                                        }
                                    };

                                    // The writes are chained: Details is written only after
                                    // Personal Info succeeds, and navigation happens only after
                                    // both succeed. Either failure goes to the shared Write_Failed
                                    // handler.
                                    Data.child("Personal Info").setValue(Profile_Data)
                                            .addOnFailureListener(Write_Failed)
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void unused) {
                                                    Data.child("Details").setValue(Detail_Data)
                                                            .addOnFailureListener(Write_Failed)
                                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                @Override
                                                                public void onSuccess(Void unused) {
                                                                    Proceed_To_Webview();
                                                                }
                                                            });
                                                }
                                            });
                                }else {
                                    Log.v("Registration__", "createUserWithEmail:failure", task.getException());
                                    // The exception itself is concatenated, so the toast shows its
                                    // full string form rather than just its message.
                                    Toast.makeText(Login_Activity.this, "Authentication failed. Error: \n" + task.getException(),
                                            Toast.LENGTH_SHORT).show();

                                    avi.setVisibility(View.GONE);
                                }
                            }
                        });
            }
        });
    }

    /**
     * nameEdit starts INVISIBLE so the screen opens in login mode.
     */
    private void initViews(){
        mAuth = FirebaseAuth.getInstance();
        avi = findViewById(R.id.avi);

        emailEdit = findViewById(R.id.emailEdit);
        passwordEdit = findViewById(R.id.passwordEdit);
        backImage = findViewById(R.id.backBtnEmailLogin);

        nameEdit = findViewById(R.id.nameEdit);
        nameEdit.setVisibility(View.INVISIBLE);

        loginBtn = findViewById(R.id.loginBtn);
        registerBtn = findViewById(R.id.registerBtn);
        goToRegisterBtn = findViewById(R.id.goToRegisterBtn);
    }

    /**
     * Mirrors the back image handler: the first press leaves register mode, and a press in login
     * mode closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (registerBtn.getVisibility() == View.VISIBLE){
            registerBtn.setVisibility(View.GONE);
            loginBtn.setVisibility(View.VISIBLE);
            goToRegisterBtn.setVisibility(View.VISIBLE);
            accountMessageText.setVisibility(View.VISIBLE);
            nameEdit.setVisibility(View.INVISIBLE);
        }else {
            finish();
        }
    }

    /**
     * Reads Users/<uid>/Details once, copies it into the "smart_mirror" preferences, then replaces
     * this screen with the next one.
     */
    private void Proceed_To_Webview() {
        sharedPreferences = getSharedPreferences("smart_mirror", MODE_PRIVATE);
        editor = sharedPreferences.edit();

        sharedPreferences.getString("URL0", "");
        sharedPreferences.getString("URL1", "");
        sharedPreferences.getString("URL2", "");
        sharedPreferences.getString("URL3", "");
        sharedPreferences.getString("URL4", "");

        // mAuth.getUid() refers to the user just signed in or registered, because this method is
        // reached only after one of those succeeds.
        DatabaseReference Data = FirebaseDatabase.getInstance().getReference().child("Users")
                .child(mAuth.getUid()).child("Details");

        // A single-value listener delivers one snapshot and then detaches, so later changes to
        // Details are not mirrored into preferences here.
        Data.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                Boolean isDateTimeShow = snapshot.child("isDateTimeShow").getValue(boolean.class);
                Integer ClockFormat = snapshot.child("ClockFormat").getValue(Integer.class);
                Integer SelectedTime = snapshot.child("SelectedTime").getValue(Integer.class);
                // A field missing from Details, or a missing Details node, reads as the default
                // that registration stores
                if (isDateTimeShow == null) isDateTimeShow = false;
                if (ClockFormat == null) ClockFormat = 0;
                if (SelectedTime == null) SelectedTime = 0;

                // URL slots still holding the "Null" placeholder, or missing, are not stored
                for (int i = 0; i < 5; i++){
                    // For example, if URL2 is "Null" nothing is written for that key, and any URL2
                    // already in preferences from an earlier login is kept, because the slot is
                    // never removed.
                    String URL = snapshot.child("URL" + i).getValue(String.class);
                    if (URL != null && !(URL.equals("Null"))) {
                        editor.putString("URL" + i, URL);
                    }
                }

                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the next activity sees these values.
                editor.putInt("SelectedTime", SelectedTime);
                editor.putInt("ClockFormat", ClockFormat);
                editor.putBoolean("isDateTimeShow", isDateTimeShow);
                editor.apply();

                // A SelectedTime of 0, whether stored or defaulted above, counts as incomplete
                // settings. Any other value opens the web view. In both cases CLEAR_TOP together
                // with finish removes this screen from the back stack.
                if (SelectedTime == 0){
                    Toast.makeText(Login_Activity.this, "Data Error! Please Submit Accurate Data\n" +
                            "From Wesbite", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(Login_Activity.this, Splash_Activity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                }else {
                    startActivity(new Intent(Login_Activity.this, WebViewActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // The read failed or was denied. The indicator is hidden and the user stays on
                // this screen, already signed in, and can try again.
                Toast.makeText(Login_Activity.this, "Loading failed. Error: \n" + databaseError,
                        Toast.LENGTH_SHORT).show();
                avi.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Declared here but assigned in onCreate before initViews. The login handlers show or hide it
     * along with the mode buttons.
     */
    private TextView accountMessageText;
}
