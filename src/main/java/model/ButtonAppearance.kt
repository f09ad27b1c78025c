package model

    /**
     * What the continuity button shows for a status: the drawable resource of its icon.
     */
    data class ButtonAppearance(
        val iconResId: Int
    )
