/*
 * Maps a news channel's icon key string to a drawable resource id in the app's R class. The
 * private constants hold the accepted keys and the single lookup compares its argument against
 * them. A null or unrecognised key still yields a valid drawable rather than failing.
 */
package br.com.brisatia.ubookapp.enums

import br.com.brisatia.ubookapp.R

object NewsChannelIcons {
    private const val TOP_NEWS_ICON = "channel-top-news"
    private const val TECHNOLOGY_ICON = "channel-technology"
    private const val SPORT_ICON = "channel-sport"
    private const val BUSINESS_ICON = "channel-business"
    private const val AGRIBUSINESS_ICON = "channel-agribusiness"
    private const val WORLD_ICON = "channel-world"
    private const val BRAZIL_ICON = "channel-brazil"
    private const val LATIN_AMERICA = "channel-latinamerica"
    private const val CULTURE_ICON = "channel-culture"

    /**
     * Retorna o ícone do canal de notícias de acordo com a chave recebida
     *
     * @param icon O ícone em formato de chave para selecionar
     * @return O ícone completo
     */
    @JvmStatic
    fun getChannelIconRes(icon: String?): Int {
        // The match is exact and case-sensitive. BUSINESS_ICON is the one key whose drawable name
        // differs from it, since it resolves to the market icon.
        when (icon) {
            CULTURE_ICON -> return R.drawable.ic_news_channel_culture
            BUSINESS_ICON -> return R.drawable.ic_news_channel_market
            TOP_NEWS_ICON -> return R.drawable.ic_news_channel_top_news
            AGRIBUSINESS_ICON -> return R.drawable.ic_news_channel_agribusiness
            TECHNOLOGY_ICON -> return R.drawable.ic_news_channel_technology
            SPORT_ICON -> return R.drawable.ic_news_channel_sports
            WORLD_ICON -> return R.drawable.ic_news_channel_world
            BRAZIL_ICON -> return R.drawable.ic_news_channel_brazil
            LATIN_AMERICA -> return R.drawable.ic_news_channel_latin_america
        }

        // Reached for null or for any key not listed above, so for example "channel-Sport" gets
        // the same world icon as WORLD_ICON.
        return R.drawable.ic_news_channel_world
    }
}
