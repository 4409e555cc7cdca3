// Stand-in for Readium's org.readium.r2.shared.util.Try (Readium is not served): a success or a
// failure value, as the reader screens match on it.
package org.readium.r2.shared.util

/**
 * The outcome of an operation: either [Success] with its value or [Failure] with its error.
 */
sealed class Try<out S, out F> {

    class Success<out S, out F>(val value: S) : Try<S, F>()

    class Failure<out S, out F>(val value: F) : Try<S, F>()

    /** Transforms the success value; a failure passes through unchanged. */
    inline fun <R> map(transform: (S) -> R): Try<R, F> =
        when (this) {
            is Success -> Success(transform(value))
            is Failure -> Failure(value)
        }

    /** Transforms the failure value; a success passes through unchanged. */
    inline fun <R> mapFailure(transform: (F) -> R): Try<S, R> =
        when (this) {
            is Success -> Success(value)
            is Failure -> Failure(transform(value))
        }

    companion object {
        fun <S> success(success: S): Try<S, Nothing> = Success(success)

        fun <F> failure(failure: F): Try<Nothing, F> = Failure(failure)
    }
}
