package com.lorrenia.mgps.Util

/** Launch data that the game list sends as JSON in the extra "meta". */
class StartGameMeta {
    var romPath: String? = null
}
