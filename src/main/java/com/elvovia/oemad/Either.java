/*
 * Holds one of two values, left or right; the static factories set one side and leave the other
 * null, and equality and hashing cover both sides.
 */
package com.elvovia.oemad;

final class Either<S, T> {
    final S left;
    final T right;

    private Either(S left, T right) {
        this.left = left;
        this.right = right;
    }

    static <S, T> Either<S, T> left(S left) {
        return new Either<>(left, null);
    }

    static <S, T> Either<S, T> right(T right) {
        return new Either<>(null, right);
    }

    /**
     * Only left is tested for null, so Either.left(null) reports false, just as a right value
     * does.
     */
    final boolean isLeft() {
        return left != null;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Either<?, ?> either = (Either<?, ?>) o;

        if (left != null ? !left.equals(either.left) : either.left != null) return false;
        return right != null ? right.equals(either.right) : either.right == null;

    }

    @Override
    public final int hashCode() {
        int result = left != null ? left.hashCode() : 0;
        result = 31 * result + (right != null ? right.hashCode() : 0);
        return result;
    }

    @Override
    public final String toString() {
        return "Either{" +
                "left=" + left +
                ", right=" + right +
                '}';
    }
}
