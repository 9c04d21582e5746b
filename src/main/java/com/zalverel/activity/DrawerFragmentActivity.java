/*
 * An AppCompatActivity base that holds a NavigationView for subclasses such as MainActivity.
 */
package com.zalverel.activity;

import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;

/** A screen with a navigation drawer. */
public class DrawerFragmentActivity extends AppCompatActivity {
    protected NavigationView navigationView;
}
