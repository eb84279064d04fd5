package app.common

/**
 * The outcome of a dispatch: a successful value, or the error that stands in its place.
 */
sealed class DispatchResult<out E, out T> {
    data class DispatchSuccess<out T>(val value: T) : DispatchResult<Nothing, T>()

    data class DispatchFailure<out E>(val error: E) : DispatchResult<E, Nothing>()
}

/**
 * Wraps a value into a successful result.
 */
fun <T> updateState(value: T): DispatchResult<Nothing, T> = DispatchResult.DispatchSuccess(value)
