// Replacement for triumph-cmd's suggestion key.
package dev.triumphteam.cmd.core.suggestion

data class SuggestionKey(val key: String) {
    companion object {
        fun of(key: String) = SuggestionKey(key)
    }
}
