/*
 * Wraps the list it is given without a copy, so size and iteration follow later changes to that
 * list, and removal through the iterator changes it.
 */
package com.cybeto.sdk.common;

import java.util.Iterator;
import java.util.List;

/**
 * The rewards of one claim.
 */
public class RewardCollection implements Iterable<Reward> {

    private final List<Reward> rewards;

    public RewardCollection(List<Reward> rewards) {
        this.rewards = rewards;
    }

    public int size() {
        return rewards.size();
    }

    @Override
    public Iterator<Reward> iterator() {
        return rewards.iterator();
    }
}
