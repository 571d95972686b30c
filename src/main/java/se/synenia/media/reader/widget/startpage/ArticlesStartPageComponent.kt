package se.synenia.media.reader.widget.startpage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import se.synenia.media.reader.R
import se.synenia.media.reader.databinding.StartPageComponentArticlesBinding
import se.synenia.prenly.domain.model.Repository
import se.synenia.prenly.domain.model.startpage.ArticlesParams

/**
 * A header, a description and the articles the server picks for this part
 * (Repository.getStartPageComponentArticles with the part's id).
 */
class ArticlesStartPageComponent(
    context: Context,
    private val componentId: Int,
    params: ArticlesParams,
    private val repository: Repository,
) : FrameLayout(context), StartPageComponent {

    private val binding = StartPageComponentArticlesBinding.inflate(LayoutInflater.from(context), this, true)
    private val adapter = ArticlesStartPageComponentAdapter(binding.articlesList)
    private val render = StartPageInvoker(1, binding, adapter)
    private var loading: Disposable? = null

    init {
        binding.articlesHeader.text = params.header
        binding.articlesHeader.visibility = if (params.header.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.articlesDescription.text = params.description
        binding.articlesDescription.visibility = if (params.description.isNullOrEmpty()) View.GONE else View.VISIBLE
        render.invoke(ArticlesStartPageComponentUiState.Loading)
        loading = repository.getStartPageComponentArticles(componentId)
            .map { result ->
                result.data?.let { ArticlesStartPageComponentUiState.Content(it.articles) }
                    ?: ArticlesStartPageComponentUiState.Error(result.error)
            }
            .onErrorReturn { ArticlesStartPageComponentUiState.Error(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { render.invoke(it) }
    }

    override fun destroy() {
        loading?.dispose()
    }

    companion object {
        /** Returns Unit, the value of the function object it is called through. */
        @JvmStatic
        fun renderUiState(
            binding: StartPageComponentArticlesBinding,
            adapter: ArticlesStartPageComponentAdapter,
            uiState: ArticlesStartPageComponentUiState,
        ): Any {
            val message = binding.articlesMessage
            when (uiState) {
                is ArticlesStartPageComponentUiState.Loading -> {
                    message.setText(R.string.start_page_loading)
                    message.visibility = View.VISIBLE
                }
                is ArticlesStartPageComponentUiState.Content -> {
                    adapter.submit(uiState.articles)
                    message.visibility = View.GONE
                }
                is ArticlesStartPageComponentUiState.Error -> {
                    message.setText(R.string.start_page_component_failed)
                    message.visibility = View.VISIBLE
                }
            }
            return Unit
        }
    }
}
