package com.cydeno.thomas.Base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens. The screens use only the standard Activity API through it, so it adds
 * nothing of its own.
 */
public class BaseUI extends AppCompatActivity {
}
