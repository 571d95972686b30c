package se.synenia.media.reader.activity

import androidx.fragment.app.FragmentActivity

/** The app's activities that host fragments. */
open class BaseFragmentActivity : FragmentActivity()
