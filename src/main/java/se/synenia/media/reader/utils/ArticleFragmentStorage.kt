package se.synenia.media.reader.utils

/** Keeps the article fragments the reader has open. */
interface ArticleFragmentStorage

/**
 * Has no members; it only provides the ArticleFragmentStorage type.
 */
class DefaultArticleFragmentStorage : ArticleFragmentStorage
