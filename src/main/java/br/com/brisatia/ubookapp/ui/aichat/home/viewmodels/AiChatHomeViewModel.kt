/*
 * Backs the AI chat home screen: it loads the user's chat threads, offers locale-specific
 * suggestion prompts grouped into categories, and runs per-thread actions such as mark-as-read and
 * remove. Loading reads the local thread repository first, then asks AiChatSystemService for the
 * remote list, and reports progress and errors through paired Compose state fields that the UI
 * observes. Each action has its own status state and error-message state, so the three flows can
 * report outcomes without overwriting one another. The suggestion lists are rebuilt on every
 * remote load, and opening a thread or suggestion hands off to AppUtil navigation helpers.
 */
package br.com.brisatia.ubookapp.ui.aichat.home.viewmodels

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.ui.common.viewmodels.BaseViewModel
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import com.brisatia.domain.AiChatThread
import com.brisatia.domain.Product
import com.brisatia.domain.ViewModelMessage
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.ApplicationDataHelper
import com.brisatia.repository.AiChatThreadRepository
import com.brisatia.systemservice.AiChatSystemService
import com.brisatia.systemservice.ProductSystemService
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AiChatHomeViewModel: BaseViewModel() {

    var thread: AiChatThread? = null

    /**
     * Starts as an empty message and is only replaced when removeThread fails, so the UI should
     * read it together with removeThreadActionState being LOAD_ERROR.
     */
    val removeThreadActionStateError: MutableState<ViewModelMessage> = mutableStateOf(ViewModelMessage("", ""))
    val threadItems: MutableState<List<AiChatThread>> = mutableStateOf(ArrayList())
    val suggestionItems: MutableState<List<String>> = mutableStateOf(ArrayList())
    val suggestionCategoryItems: MutableState<List<String>> = mutableStateOf(ArrayList())
    /**
     * Index into suggestionCategoryItems. updateSuggestionList sets it even when the index is out
     * of range.
     */
    val selectedCategoryIndex: MutableState<Int> = mutableStateOf(0)
    /**
     * Plain field, not Compose state. Entry i holds the prompts for category i of
     * suggestionCategoryItems, so both lists must keep the same order and length (nine in every
     * branch of setupAiChatData).
     */
    var suggestionsByCategory: List<List<String>> = emptyList()

    /**
     * Null until the first load starts. It then moves through LOAD_START to LOAD_SUCCESS or
     * LOAD_ERROR.
     */
    val loadItemsActionState: MutableState<ViewModelDataStatusEnum?> = mutableStateOf(null)
    val markThreadAsReadActionState: MutableState<ViewModelDataStatusEnum?> = mutableStateOf(null)

    val loadItemsActionStateError: MutableState<ViewModelMessage> = mutableStateOf(ViewModelMessage("", ""))
    val markThreadAsReadActionStateError: MutableState<ViewModelMessage> = mutableStateOf(ViewModelMessage("", ""))
    /**
     * Unlike the other status fields, this one starts at DEFAULT rather than null.
     */
    val removeThreadActionState: MutableState<ViewModelDataStatusEnum> = mutableStateOf(ViewModelDataStatusEnum.DEFAULT)

    /**
     * Runs the base class handling first, then always fetches threads through loadRemoteData.
     */
    override fun onLoadNewData() {
        super.onLoadNewData()
        loadRemoteData()
    }

    /**
     * Shows cached threads as early as it can and lets the remote result replace them. In each
     * non-explore run the status starts at LOAD_START and, once the remote call returns, ends at
     * LOAD_SUCCESS or LOAD_ERROR.
     */
    fun loadRemoteData() {

        // In explore mode nothing is fetched: the list keeps its current contents and no loading
        // status is set.
        if(ApplicationDataHelper.isExploreMode()) {
            threadItems.value = threadItems.value
            return
        }

        loadItemsActionState.value = ViewModelDataStatusEnum.LOAD_START
        launch(Dispatchers.IO) {
            // Suggestion lists are rebuilt here on every load, so they follow the device locale at
            // the time of the latest load.
            setupAiChatData()
            threadItems.value = AiChatThreadRepository.findAllOrderByLastMessageReceivedAtDesc()
            // Reports success early when the local cache already has threads, so the UI can show
            // them while the remote call is still pending.
            if(threadItems.value.size > 0) {
                loadItemsActionState.value = ViewModelDataStatusEnum.LOAD_SUCCESS
            }
            val systemData = AiChatSystemService.getThreads()
            val systemDataResponseSuccessStatus = systemData.response.success
            // The list is replaced only on a successful response. A failed call leaves the cached
            // threads in place.
            if(systemData.response.success) {
                threadItems.value = systemData.list
            }
            // Outcomes: cache has 3 threads and the remote call fails, so the list keeps 3 and the
            // status is success. Cache empty and the remote call succeeds with no threads, so the
            // status is success with an empty list. Cache empty and the remote call fails, so the
            // status is LOAD_ERROR with the response message.
            if(threadItems.value.size > 0) {
                loadItemsActionState.value = ViewModelDataStatusEnum.LOAD_SUCCESS
            }
            else {
                if(systemDataResponseSuccessStatus) {
                    loadItemsActionState.value = ViewModelDataStatusEnum.LOAD_SUCCESS
                }
                else {
                    loadItemsActionStateError.value = ViewModelMessage("error", ResponseUtils.getResponseMessage(systemData.response))
                    loadItemsActionState.value = ViewModelDataStatusEnum.LOAD_ERROR
                }
            }

            // Set after every branch, including the error one, so the base class sees the remote
            // load as finished whatever the outcome.
            remoteDataLoadState = LoadStateEnum.LOADED
        }
    }

    /**
     * Marks every message of the thread as read remotely. On success it swaps the local copy in
     * the list for the repository's current record.
     */
    fun markThreadAsRead(thread: AiChatThread) {
        markThreadAsReadActionState.value = ViewModelDataStatusEnum.LOAD_START
        launch(Dispatchers.IO) {
            val systemData = AiChatSystemService.markAllMessagesRead(thread.uuid)
            val systemDataResponseSuccessStatus = systemData.response.success

            if(systemDataResponseSuccessStatus) {
                // Walks the list as it was when the loop began and replaces each entry whose uuid
                // matches. A fresh copy is built on every match, so the state receives a new list
                // instance.
                for((index, item) in threadItems.value.withIndex()) {

                    if(item.uuid == thread.uuid) {
                        val threadList = ArrayList(threadItems.value)
                        // Takes the repository's record for this uuid and does not use the
                        // passed-in thread.
                        threadList[index] = AiChatThreadRepository.findByUuid(thread.uuid)
                        threadItems.value = threadList
                    }
                }
                markThreadAsReadActionState.value = ViewModelDataStatusEnum.LOAD_SUCCESS
            }
            else {
                markThreadAsReadActionStateError.value = ViewModelMessage("error", ResponseUtils.getResponseMessage(systemData.response))
                markThreadAsReadActionState.value = ViewModelDataStatusEnum.LOAD_ERROR
            }
        }
    }

    /**
     * Removes the thread on the server (the second argument is passed as true). Only after that
     * succeeds is it dropped from the visible list.
     */
    fun removeThread(thread: AiChatThread) {
        removeThreadActionState.value = ViewModelDataStatusEnum.LOAD_START
        launch(Dispatchers.IO) {
            val systemData = AiChatSystemService.removeThread(thread.uuid, true)
            val systemDataResponseSuccessStatus = systemData.response.success

            if(systemDataResponseSuccessStatus) {

                val threadList = ArrayList(threadItems.value)
                // Removes the first element equal to thread by its equals. If none matches, the
                // list content stays the same but a new list is still assigned.
                threadList.remove(thread)
                threadItems.value = threadList

                removeThreadActionState.value = ViewModelDataStatusEnum.LOAD_SUCCESS
            }
            else {
                removeThreadActionStateError.value = ViewModelMessage("error", ResponseUtils.getResponseMessage(systemData.response))
                removeThreadActionState.value = ViewModelDataStatusEnum.LOAD_ERROR
            }
        }
    }

    /**
     * Formats as a two-digit day followed by a three-letter English month abbreviation. The fixed
     * US locale keeps month names in English, and UTC is used instead of the device zone, so a
     * late-evening timestamp in a zone west of UTC can show the next day.
     */
    fun getThreadLastMessageFmtDate(date: Date): String {
        val sdf = SimpleDateFormat("dd MMM", Locale.US)
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        return sdf.format(date)
    }

    /**
     * Refreshes from the local repository only. It does not set LOAD_START, and it reports
     * LOAD_SUCCESS even when the repository returns nothing.
     */
    fun reloadData(){
        launch(Dispatchers.IO) {
            threadItems.value = AiChatThreadRepository.findAllOrderByLastMessageReceivedAtDesc()
            loadItemsActionState.value = ViewModelDataStatusEnum.LOAD_SUCCESS
        }
    }

    /**
     * Entry point for category taps. It delegates to updateSuggestionList.
     */
    fun setSuggestionCategory(categoryIndex: Int){
        updateSuggestionList(categoryIndex)
    }

    /**
     * Starts a new conversation seeded with the suggestion text, with no thread, no product and an
     * empty list.
     */
    fun openSuggestionItem(context: Context, suggestion: String) {
        AppUtil.openAiChatMessageListFragment(context, null, null, suggestion, ArrayList())
    }

    fun openThreadList(context: Context) {
        AppUtil.goToAiChatThreadListFragment(context)
    }

    /**
     * Looks up the product tied to the thread's catalog before opening the message list. If thread
     * is null, the lookup runs with catalogId -1.
     */
    fun openMessageList(context: Context, thread: AiChatThread?, suggestion: String) {

        val catalogId = thread?.catalogId ?: -1
        launch(Dispatchers.IO) {
            val systemDataResult = ProductSystemService.get(catalogId, true, true)

            // Navigation uses the Context and fragment APIs, so it is switched back to the main
            // dispatcher after the IO lookup.
            withContext(Dispatchers.Main) {
                var product: Product? = null
                // A failed product lookup does not block navigation. The screen opens with a null
                // product instead.
                if(systemDataResult.response.success) {
                    product = systemDataResult.product
                }
                AppUtil.openAiChatMessageListFragment(context, thread, product, suggestion, ArrayList())
            }
        }
    }

    /**
     * The uuid is ignored, and the whole list is reloaded from the repository.
     */
    fun onThreadUpdated(threadUUID: String) {
        reloadData()
    }

    /**
     * Records the selection first, then shows that category's prompts. For example, with nine
     * categories, index 9 sets selectedCategoryIndex to 9 but leaves suggestionItems as it was.
     */
    fun updateSuggestionList(categoryIndex: Int) {
        selectedCategoryIndex.value = categoryIndex
        if(categoryIndex < suggestionsByCategory.size) {
            suggestionItems.value = suggestionsByCategory[categoryIndex]
        }
    }

    /**
     * Chooses the suggestion text from the default locale's language and country, then resets the
     * selection to the first category.
     */
    fun setupAiChatData(){

        val locale = Locale.getDefault()
        val language = locale.language
        val country = locale.country

        // European Portuguese is checked before the general Portuguese branch. In the reverse
        // order, pt-PT devices would receive the Brazilian wording.
        if (language == "pt" && country == "PT") {
            suggestionCategoryItems.value = listOf("Sugestões", "História", "Carreira", "Entretenimento", "Tecnologia", "Desporto", "Economia", "Viagem", "Curiosidades")
            suggestionsByCategory = listOf(
                listOf("Faz-me um resumo das notícias do dia.", "Quais são as principais lições de 'A Arte da Guerra'?", "Conta-me um pouco sobre o livro '1984'"),
                listOf("Há audiolivros sobre a história do Brasil?", "Existe algum livro sobre Alexandre, o Grande?", "O que causou a queda do Império Romano?"),
                listOf("Quero ser um bom líder. Que conteúdos sugeres?", "O que são soft skills?", "Livros para impulsionar a minha carreira."),
                listOf("O que é um filme de culto?", "Que livros sobre artistas pop tem a Brisatia?", "Quero ler livros que se tornaram grandes obras de Hollywood."),
                listOf("A IA vai dominar o mundo?", "Que livros exploram inovações em blockchain e criptomoedas?", "Conheces algum livro de programação para iniciantes?"),
                listOf("O que é o 'Maracanazo'?", "Sugere-me biografias de grandes atletas.", "Quantos recordes tem o Michael Phelps?"),
                listOf("Quero conteúdos para iniciantes sobre investimentos.", "Faz um resumo do livro 'Investe como Warren Buffett'.", "O Bitcoin é o futuro?"),
                listOf("Faz um roteiro para uma viagem a Paris.", "Onde fica o Taj Mahal?", "Há livros para aprender inglês?", "Que audiolivros podem inspirar viagens?"),
                listOf("Como conseguem os camaleões mudar de cor?", "Qual é a inspiração do quadro 'Abaporu'?", "Quantas línguas existem no mundo?", "Conta-me uma lenda do Antigo Egito.")
            )
        } else if (language == "pt") {
            // Any other Portuguese locale, such as pt-BR, lands here.
            suggestionCategoryItems.value = listOf("Sugestões", "História", "Carreira", "Entretenimento", "Tecnologia", "Esporte", "Economia", "Viagem", "Curiosidades")
            suggestionsByCategory = listOf(
                listOf("Me faça um resumo das notícias do dia.", "Quais livros posso acessar de forma gratuita na plataforma", "Me conte um pouco sobre o livro \"1984\""),
                listOf("Tem audiobooks sobre a história do Brasil?", "Existe algum livro sobre Alexandre, o Grande?", "O que causou a queda do Império Romano?"),
                listOf("Queria ser um bom líder. Quais conteúdos você sugere?", "O que são soft skills?", "Livros para alavancar minha carreira."),
                listOf("O que é um filme cult?", "Quais livros sobre artistas pop a Brisatia tem?", "Quero ler livros que se tornaram grandes obras de Hollywood."),
                listOf("A IA vai dominar o mundo?", "Quais livros exploram as inovações em blockchain e criptomoedas?", "Você conhece algum livro de programação para iniciantes?"),
                listOf("O que é o “Maracanazo”?", "Me sugira biografias de grandes atletas.", "Quantos recordes tem Michael Phelps?"),
                listOf("Quero conteúdos para iniciantes sobre investimentos.", "Faça um resumo do livro \"Invista como Warren Buffett\".", "O Bitcoin é o futuro?"),
                listOf("Faça um roteiro para uma viagem a Paris.", "Onde fica o Taj Mahal?", "Há livros para aprender inglês?", "Quais audiobooks podem inspirar viagens?"),
                listOf("Como os camaleões conseguem mudar de cor?", "Qual é a inspiração do quadro “Abaporu”?", "Quantos idiomas existem no mundo?", "Me conte uma lenda do Egito Antigo.")
            )
        } else if (language == "es") {
            suggestionCategoryItems.value = listOf("Sugerencias", "Historia", "Carrera", "Entretenimiento", "Tecnología", "Deporte", "Economía", "Viaje", "Curiosidades")
            suggestionsByCategory = listOf(
                listOf("Hazme un resumen de las noticias del día.", "¿Cuáles son las principales lecciones de 'El arte de la guerra'?", "Cuéntame un poco sobre el libro '1984'"),
                listOf("¿Hay audiolibros sobre la historia de Brasil?", "¿Existe algún libro sobre Alejandro Magno?", "¿Qué causó la caída del Imperio Romano?"),
                listOf("Quiero ser un buen líder. ¿Qué contenidos sugieres?", "¿Qué son las habilidades blandas?", "Libros para impulsar mi carrera."),
                listOf("¿Qué es una película de culto?", "¿Qué libros sobre artistas pop tiene Brisatia?", "Quiero leer libros que se convirtieron en grandes obras de Hollywood."),
                listOf("¿La IA dominará el mundo?", "¿Qué libros exploran innovaciones en blockchain y criptomonedas?", "¿Conoces algún libro de programación para principiantes?"),
                listOf("¿Qué es el 'Maracanazo'?", "Sugiéreme biografías de grandes atletas.", "¿Cuántos récords tiene Michael Phelps?"),
                listOf("Quiero contenidos para principiantes sobre inversiones.", "Haz un resumen del libro 'Invierte como Warren Buffett'.", "¿Es el Bitcoin el futuro?"),
                listOf("Haz un itinerario para un viaje a París.", "¿Dónde queda el Taj Mahal?", "¿Hay libros para aprender inglés?", "¿Qué audiolibros pueden inspirar viajes?"),
                listOf("¿Cómo logran los camaleones cambiar de color?", "¿Cuál es la inspiración del cuadro 'Abaporu'?", "¿Cuántos idiomas existen en el mundo?", "Cuéntame una leyenda del Antiguo Egipto.")
            )
        } else if (language == "it") {
            suggestionCategoryItems.value = listOf("Suggerimenti", "Storia", "Carriera", "Intrattenimento", "Tecnologia", "Sport", "Economia", "Viaggio", "Curiosità")
            suggestionsByCategory = listOf(
                listOf("Fammi un riassunto delle notizie del giorno.", "Quali sono le principali lezioni de 'L'arte della guerra'?", "Parlami un po' del libro '1984'"),
                listOf("Ci sono audiolibri sulla storia del Brasile?", "Esiste un libro su Alessandro Magno?", "Cosa ha causato la caduta dell'Impero Romano?"),
                listOf("Voglio essere un buon leader. Quali contenuti suggerisci?", "Cosa sono le soft skills?", "Libri per far decollare la mia carriera."),
                listOf("Cos'è un film cult?", "Quali libri su artisti pop ha Brisatia?", "Voglio leggere libri diventati grandi opere di Hollywood."),
                listOf("L'IA conquisterà il mondo?", "Quali libri esplorano le innovazioni in blockchain e criptovalute?", "Conosci qualche libro di programmazione per principianti?"),
                listOf("Cos'è il 'Maracanazo'?", "Suggeriscimi biografie di grandi atleti.", "Quanti record ha Michael Phelps?"),
                listOf("Voglio contenuti per principianti sugli investimenti.", "Fai un riassunto del libro 'Investi come Warren Buffett'.", "Il Bitcoin è il futuro?"),
                listOf("Prepara un itinerario per un viaggio a Parigi.", "Dove si trova il Taj Mahal?", "Ci sono libri per imparare l'inglese?", "Quali audiolibri possono ispirare i viaggi?"),
                listOf("Come fanno i camaleonti a cambiare colore?", "Qual è l'ispirazione del quadro 'Abaporu'?", "Quante lingue esistono nel mondo?", "Raccontami una leggenda dell'antico Egitto.")
            )
        } else {
            // Every language not matched above falls back to English.
            suggestionCategoryItems.value = listOf("Suggestions", "History", "Career", "Entertainment", "Technology", "Sports", "Economy", "Travel", "Curiosities")
            suggestionsByCategory = listOf(
                listOf("Give me a summary of the day's news.", "What are the main lessons of 'The Art of War'?", "Tell me a bit about the book '1984'"),
                listOf("Are there audiobooks about the history of Brazil?", "Is there a book about Alexander the Great?", "What caused the fall of the Roman Empire?"),
                listOf("I want to be a good leader. What content do you suggest?", "What are soft skills?", "Books to boost my career."),
                listOf("What is a cult movie?", "What books about pop artists does Brisatia have?", "I want to read books that became major Hollywood productions."),
                listOf("Will AI take over the world?", "What books explore innovations in blockchain and cryptocurrencies?", "Do you know any programming books for beginners?"),
                listOf("What is the 'Maracanazo'?", "Suggest biographies of great athletes.", "How many records does Michael Phelps have?"),
                listOf("I want beginner-friendly investment content.", "Summarize the book 'Invest like Warren Buffett'.", "Is Bitcoin the future?"),
                listOf("Create an itinerary for a trip to Paris.", "Where is the Taj Mahal?", "Are there books to learn English?", "What audiobooks can inspire travel?"),
                listOf("How do chameleons manage to change color?", "What is the inspiration for the painting 'Abaporu'?", "How many languages are there in the world?", "Tell me a legend from Ancient Egypt.")
            )
        }

        // Always reselects category 0 after the lists are replaced, so an earlier category choice
        // does not survive a reload.
        updateSuggestionList(0)

    }

    /**
     * Returns true unconditionally, so any base-class check that consults it always allows a
     * reload.
     */
    override fun canReloadData(): Boolean {
        return true
    }

    /**
     * Also returns true unconditionally, so any check that asks whether new data is needed always
     * says yes, and onLoadNewData can fetch again.
     */
    override fun needLoadNewData(): Boolean {
        return true
    }
}
