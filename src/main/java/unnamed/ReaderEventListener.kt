package unnamed

/** What the repository is told about the user: the app's user manager. */
typealias ReaderEventListener = UserManagerProvider
