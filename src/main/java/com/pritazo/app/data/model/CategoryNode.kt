/*
 * Pairs a term with its child terms; having any children makes it a group.
 */
package com.pritazo.app.data.model

data class CategoryNode(
    val term: SportTermDto,
    val children: List<SportTermDto> = emptyList()
) {
    val isGroup: Boolean get() = children.isNotEmpty()
}
