package se.synenia.media.reader.consentmanagement

/** An activity that shows the consent manager's dialogs. */
interface CmpActivity
