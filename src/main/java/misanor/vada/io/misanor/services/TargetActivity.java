/*
 * Declares an AppCompatActivity subclass with no behavior beyond what it inherits.
 */
package misanor.vada.io.misanor.services;

import android.support.v7.app.AppCompatActivity;

public class TargetActivity extends AppCompatActivity { }
