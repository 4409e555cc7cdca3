/*
 * Tracks the reaction to each interactive element, keyed by its interactive key, and uses those
 * reactions to decide which stories are visible. refreshConditions rebuilds the key map from the
 * story groups, loads saved answers from three lazily opened storages, then evaluates every story.
 * applyAffectedStories re-evaluates only the stories linked to one key, and evaluateStory sets
 * isMatched and isVisible on a single story. All three read the shared conditions map only through
 * a deep copy taken inside withValue. Only refreshConditions writes the map back, so it has to run
 * first for the other two to find any keys.
 */
package com.appsamurai.storyly.data.managers.conditional

import android.content.Context
import com.appsamurai.storyly.data.Story2
import com.appsamurai.storyly.data.StorylyGroupItem
import com.appsamurai.storyly.data.managers.storage.LocalStorage
import com.appsamurai.storyly.util.LockedValue

internal class ConditionalManager(context: Context) {
    private val pollStorage: LocalStorage by lazy {
        createPollStorage(context)
    }
    private val quizStorage: LocalStorage by lazy {
        createQuizStorage(context)
    }
    private val imageQuizStorage: LocalStorage by lazy {
        createImageQuizStorage(context)
    }
    /**
     * Maps interactive key to its type, reaction and affected stories. It is read inside withValue
     * and replaced as a whole through value.
     */
    private val conditions: LockedValue<Map<String, ConditionalInteractive>> =
        LockedValue(linkedMapOf())

    fun refreshConditions(storyGroups: List<StorylyGroupItem>?) {
        var current: MutableMap<String, ConditionalInteractive> = linkedMapOf()
        // The deep copy lets the code below change reactions and story sets without touching
        // objects in the published map until the assignment.
        conditions.withValue { conditionsMap ->
            // deep copy conditionalInteractive
            current = conditionsMap.entries.associate { (key, conditionalInteractive) ->
                key to conditionalInteractive.deepCopy()
            }.toMutableMap()
        }


        // Refresh all Conditionals interactive groups and their affected stories, and evaluate all Stories again
        storyGroups?.forEach { storyGroup -> // for each group
            storyGroup.stories.forEach { story -> // for each story in group
                story.interactiveGroups?.forEach { interactiveGroup ->
                    interactiveGroup.forEach { interactive ->
                        if (!current.containsKey(interactive.key)) {
                            // A key seen for the first time starts with no reaction. Existing keys
                            // keep their copied reaction and story set, so sets only grow and keys
                            // absent from storyGroups remain.
                            current[interactive.key] = ConditionalInteractive(
                                type = interactive.type,
                                reaction = null,
                                affectedStories = mutableSetOf(),
                            )
                        }

                        // For example, key k used in story s1 of group g1 and story s2 of group g2
                        // gives {(g1,s1),(g2,s2)}. A repeated pair collapses because StoryIndex is
                        // a data class.
                        current[interactive.key]?.affectedStories?.add(
                            StoryIndex(
                                groupId = storyGroup.id,
                                storyId = story.id
                            )
                        )
                    }
                }
            }
        }

        conditions.value = current

        // update conditional states based on previous user reactions
        current.forEach { (interactionKey, conditionalInteractive) ->
            when (conditionalInteractive.type) {
                "poll" -> {
                    // A stored poll Boolean maps true to 0 and false to 1, and a missing or
                    // non-Boolean value maps to null. Quiz and image_quiz store the Int directly.
                    // Any other type keeps its copied reaction.
                    val isPositive = pollStorage.get(interactionKey) as? Boolean
                    conditionalInteractive.reaction = when (isPositive) {
                        true -> 0
                        false -> 1
                        else -> null
                    }
                }
                "quiz" -> conditionalInteractive.reaction = quizStorage.get(interactionKey) as? Int
                "image_quiz" -> conditionalInteractive.reaction = imageQuizStorage.get(interactionKey) as? Int
            }
        }

        conditions.value = current

        // With no conditions, stories are not evaluated and keep their current isVisible.
        if (conditions.value.isNotEmpty()) {
            storyGroups?.forEach { storyGroup -> // for each group
                storyGroup.stories.forEach { story -> // for each story in group
                    evaluateStory(story)
                }
            }
        }
    }

    /**
     * A null or unknown justReactedKey does nothing. Stories whose group or id is no longer in
     * storyGroups are skipped.
     */
    fun applyAffectedStories(
        storyGroups: List<StorylyGroupItem>,
        justReactedKey: String?
    ) {
        var current: Map<String, ConditionalInteractive> = linkedMapOf()
        conditions.withValue { conditionsMap ->
            // deep copy conditionalInteractive
            current = conditionsMap.entries.associate { (key, conditionalInteractive) ->
                key to conditionalInteractive.deepCopy()
            }.toMutableMap()
        }
        // Iterate through tagged/affected stories of current reacted interactive and evaluate them
        current[justReactedKey]?.let {
            it.affectedStories.forEach { storyIndex ->
                storyGroups.firstOrNull { storylyGroupItem ->
                    storylyGroupItem.id == storyIndex.groupId
                }?.let { storylyGroupItem ->
                    storylyGroupItem.stories.firstOrNull { story ->
                        story.id == storyIndex.storyId
                    }?.let { story ->
                        evaluateStory(story)
                    }
                }
            }
        }

    }

    /**
     * Returns false for a null story. A story stays visible only if every interactive group is
     * non-empty and has at least one interactive whose key's reaction equals its choice.index. For
     * example, reactions a=1, b=1 and c absent with groups [[a:0, b:1], [c:0]] match the first
     * group through b but not the second, so the story is hidden. Null interactiveGroups leaves it
     * visible.
     */
    fun evaluateStory(story: Story2?): Boolean {
        story?.also {
            var current: Map<String, ConditionalInteractive> = linkedMapOf()
            conditions.withValue { conditionsMap ->
                // deep copy conditionalInteractive
                current = conditionsMap.entries.associate { (key, conditionalInteractive) ->
                    key to conditionalInteractive.deepCopy()
                }.toMutableMap()
            }
            // Reset on every call so an earlier hidden result does not stick.
            it.isVisible = true
            it.interactiveGroups?.forEach { interactiveGroup ->
                interactiveGroup.forEach { interactive ->
                    val matchingChoice = interactive.choice.index
                    interactive.isMatched = current[interactive.key]?.reaction == matchingChoice
                }

                // An empty group always hides the story.
                it.isVisible = it.isVisible && interactiveGroup.isNotEmpty() && interactiveGroup.any { interactive ->
                    interactive.isMatched
                }
            }
        }
        return story?.isVisible ?: false
    }
}
