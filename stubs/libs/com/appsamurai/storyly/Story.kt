// Stand-in for the stories SDK's Story (the SDK's story bar and viewer are not in the repository).
package com.appsamurai.storyly

/** One story; [actionUrl] is the address its action button opens, null when it has none. */
class Story(val actionUrl: String?)
