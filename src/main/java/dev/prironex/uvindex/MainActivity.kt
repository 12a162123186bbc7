package dev.prironex.uvindex

import android.app.Activity

/** The activity that a tap on the forecast widget opens. */
class MainActivity : Activity()
