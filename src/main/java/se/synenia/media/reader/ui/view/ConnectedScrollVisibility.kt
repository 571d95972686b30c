package se.synenia.media.reader.ui.view

/** Whether a screen's top bar shows: hidden once its list is scrolled down, shown again at the top. */
enum class ConnectedScrollVisibility { Visible, Hidden }
