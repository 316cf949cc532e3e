package com.pelnelio.ide.core;

import com.pelnelio.ide.internal.api.core.ObjectUtils;

/**
 * A mutable pair of values. Pairs compare by value, so they serve as map keys.
 */
public class Pair<A, B> {

	public A first;
	public B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public int hashCode() {
		return 31 * (first == null ? 0 : first.hashCode()) + (second == null ? 0 : second.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Pair))
			return false;
		Pair<?, ?> other = (Pair<?, ?>) obj;
		return ObjectUtils.equals(first, other.first) && ObjectUtils.equals(second, other.second);
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
