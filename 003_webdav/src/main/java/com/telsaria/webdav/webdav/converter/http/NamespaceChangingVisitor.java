package com.telsaria.webdav.webdav.converter.http;

import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.VisitorSupport;

/**
 * Moves every element of one namespace (matched by URI, whatever its prefix) into another.
 */
public class NamespaceChangingVisitor extends VisitorSupport {
    protected final Namespace from;
    protected final Namespace to;

    public NamespaceChangingVisitor(Namespace from, Namespace to) {
        this.from = from;
        this.to = to;
    }

    @Override
    public void visit(Element node) {
        if (from.getURI().equals(node.getNamespaceURI())) {
            node.setQName(QName.get(node.getName(), to));
        }
    }
}
