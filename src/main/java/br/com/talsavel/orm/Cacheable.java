/*
 * Serializable entity that exposes its primary key as a Serializable.
 */
package br.com.talsavel.orm;

import java.io.Serializable;

public interface Cacheable extends Serializable {
	Serializable getPrimaryKey();
}
