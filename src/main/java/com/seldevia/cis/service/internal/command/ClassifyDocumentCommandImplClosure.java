/*
 * Declares a package-private class with no members beside ClassifyDocumentCommandImpl.
 */
package com.seldevia.cis.service.internal.command;

class ClassifyDocumentCommandImplClosure
{
}
