/*
 * STAND-IN for the support library's android.support.v7.app.AppCompatActivity (appcompat-v7, not
 * served as a jar by the registries here). Its callers use only plain Activity members, so it is the
 * platform Activity under the support name.
 */
package android.support.v7.app;

import android.app.Activity;

/**
 * Has none of AppCompatActivity's own members, such as getSupportActionBar.
 */
public class AppCompatActivity extends Activity {
}
