/*
 * The kinds of navigation entry; EndpointFragmentAbstract listens for favourites updates only
 * under FAVORITES.
 */
package com.zalverel.config.type

enum class NavigationType { CATEGORY, PAGE, FAVORITES, COMMENTS }
