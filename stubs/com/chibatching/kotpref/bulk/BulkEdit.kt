// Stands in for kotpref's missing com.chibatching.kotpref.bulk.bulkEdit: hands on to kotpref's bulk.
package com.chibatching.kotpref.bulk

import com.chibatching.kotpref.KotprefModel
import com.chibatching.kotpref.bulk as kotprefBulk

fun <T : KotprefModel> T.bulkEdit(block: T.() -> Unit) = kotprefBulk(block)
