/*
 * A List of dom4j nodes that forwards every List operation to one backing list and adds a varargs
 * factory and a chaining add. The backing list is either a new ArrayList or the caller's own list,
 * held without copying, so changes made through either are seen by both. Because equals and
 * hashCode also forward, an instance compares equal to any List holding equal nodes in the same
 * order, including another instance of this class.
 */
package com.telsaria.webdav.webdav.dto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import org.dom4j.Node;

public class PropFindPropertiesList implements List<Node> {

    /**
     * All state lives in this backing list, so which mutating operations work depends on its kind.
     */
    protected List<Node> props;

    public PropFindPropertiesList() {
        // The no-argument form gives a growable ArrayList, so add, addFluently and remove all
        // work.
        this.props = new ArrayList<>();
    }

    public PropFindPropertiesList(List<Node> props) {
        // The given list itself is kept, not copied, so the caller and this wrapper share one
        // list.
        this.props = props;
    }

    public static PropFindPropertiesList of(Node... nodes) {
        // Arrays.asList gives a fixed-size view over the array. A list built by of therefore
        // supports set and sort, but add, addFluently, remove and clear throw
        // UnsupportedOperationException. Writes through set also land in the nodes array.
        return new PropFindPropertiesList(Arrays.asList(nodes));
    }

    //////////////////////////////////////
    //           ADDITIONAL
    //////////////////////////////////////

    public PropFindPropertiesList addFluently(Node node) {
        // Returns this so calls can chain; for example, new
        // PropFindPropertiesList().addFluently(a).addFluently(b) holds [a, b].
        this.props.add(node);
        return this;
    }

    //////////////////////////////////////
    //           IMPLEMENTATION
    //////////////////////////////////////
    @Override
    public int size() {
        return props.size();
    }

    @Override
    public boolean isEmpty() {
        return props.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return props.contains(o);
    }

    @Override
    public Iterator<Node> iterator() {
        return props.iterator();
    }

    @Override
    public Object[] toArray() {
        return props.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        return props.toArray(a);
    }

    @Override
    public boolean add(Node node) {
        return props.add(node);
    }

    @Override
    public boolean remove(Object o) {
        return props.remove(o);
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return props.containsAll(c);
    }

    @Override
    public boolean addAll(Collection<? extends Node> c) {
        return props.addAll(c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends Node> c) {
        return props.addAll(index, c);
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        return props.removeAll(c);
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        return props.retainAll(c);
    }

    @Override
    public void replaceAll(UnaryOperator<Node> operator) {
        props.replaceAll(operator);
    }

    @Override
    public void sort(Comparator<? super Node> c) {
        props.sort(c);
    }

    @Override
    public void clear() {
        props.clear();
    }

    @Override
    public boolean equals(Object o) {
        // Forwarding keeps the List contract: the backing list accepts any List argument,
        // including a PropFindPropertiesList, and compares elements in order.
        return props.equals(o);
    }

    @Override
    public int hashCode() {
        // Matches the backing list's hash, so a plain List that equals this wrapper also has the
        // same hash.
        return props.hashCode();
    }

    @Override
    public Node get(int index) {
        return props.get(index);
    }

    @Override
    public Node set(int index, Node element) {
        return props.set(index, element);
    }

    @Override
    public void add(int index, Node element) {
        props.add(index, element);
    }

    @Override
    public Node remove(int index) {
        return props.remove(index);
    }

    @Override
    public int indexOf(Object o) {
        return props.indexOf(o);
    }

    @Override
    public int lastIndexOf(Object o) {
        return props.lastIndexOf(o);
    }

    @Override
    public ListIterator<Node> listIterator() {
        return props.listIterator();
    }

    @Override
    public ListIterator<Node> listIterator(int index) {
        return props.listIterator(index);
    }

    @Override
    public List<Node> subList(int fromIndex, int toIndex) {
        // Returns the backing list's own view, not a PropFindPropertiesList. Writes through the
        // view reach this list.
        return props.subList(fromIndex, toIndex);
    }

    @Override
    public Spliterator<Node> spliterator() {
        return props.spliterator();
    }

    @Override
    public boolean removeIf(Predicate<? super Node> filter) {
        return props.removeIf(filter);
    }

    @Override
    public Stream<Node> stream() {
        return props.stream();
    }

    @Override
    public Stream<Node> parallelStream() {
        return props.parallelStream();
    }

    @Override
    public void forEach(Consumer<? super Node> action) {
        props.forEach(action);
    }
}
