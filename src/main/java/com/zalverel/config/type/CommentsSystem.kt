/*
 * Which comment system a configuration selects, including none at all.
 */
package com.zalverel.config.type

enum class CommentsSystem { DISABLED, DISQUS, FACEBOOK, WORDPRESS }
