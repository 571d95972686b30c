/*
 * Adds nothing to UserManagerProvider; all its behaviour comes from that interface.
 */
package se.synenia.media.reader.account.service

import unnamed.UserManagerProvider

class PrenlyUserManagerProvider : UserManagerProvider
