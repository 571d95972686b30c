/*
 * Supplies a Fragment through a single no-argument create() method.
 */
package se.synenia.media.reader.screens.startpage.adapter;

import androidx.fragment.app.Fragment;

interface FragmentFactory {

    Fragment create();

}
