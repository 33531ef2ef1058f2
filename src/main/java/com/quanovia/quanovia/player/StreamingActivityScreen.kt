/*
 * Lists the screens a streaming activity can show, from player states through feedback steps and
 * survey to exit.
 */
package com.quanovia.quanovia.player

enum class StreamingActivityScreen {
    Player,
    UnmutedPlayer,
    SupportedChannels,
    SyncingAnimation,
    FeedbackStart,
    FeedbackThanks,
    FeedbackKeepListeningOrTryAgain,
    FeedbackWrongChannel,
    FeedbackSomethingElse,
    FeedbackUnsupportedChannel,
    Survey,
    Exit,
}
