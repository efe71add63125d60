package com.example.swiftprocessorv1

/* Formats a cookie entry as "name=value" for the Cookie header. */
internal class CookiePairFormatter : (Map.Entry<String, String>) -> CharSequence {
    companion object {
        @JvmField
        val INSTANCE = CookiePairFormatter()
    }

    override fun invoke(entry: Map.Entry<String, String>): CharSequence {
        // Key and value are joined unencoded; an empty value gives "name=".
        return entry.key + "=" + entry.value
    }
}
