/* Stand-in for the host platform (not served by any registry): only the members the add-on calls. */
package com.telsaria.cuba.core;

import java.util.Deque;

/**
 * A started transaction commits or rolls back its entity manager; a joined one leaves that to the
 * transaction it joined and only flushes on commit.
 */
public class Transaction implements AutoCloseable {
    protected final javax.persistence.EntityManager delegate;
    protected final Deque<Transaction> stack;
    protected final boolean owner;
    protected boolean closed;

    Transaction(javax.persistence.EntityManager delegate, Deque<Transaction> stack) {
        this(delegate, stack, true);
        delegate.getTransaction().begin();
    }

    private Transaction(javax.persistence.EntityManager delegate, Deque<Transaction> stack, boolean owner) {
        this.delegate = delegate;
        this.stack = stack;
        this.owner = owner;
    }

    Transaction joined() {
        return new Transaction(delegate, stack, false);
    }

    public void commit() {
        if (!owner) {
            delegate.flush();
            return;
        }
        delegate.getTransaction().commit();
        close();
    }

    @Override
    public void close() {
        if (!owner || closed)
            return;
        closed = true;
        stack.remove(this);
        try {
            if (delegate.getTransaction().isActive())
                delegate.getTransaction().rollback();
        } finally {
            delegate.close();
        }
    }
}
