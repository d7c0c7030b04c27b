package br.com.talsavel.orm;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Anotação que marca uma propriedade mapeada como de carregamento tardio
 * (lazy).
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Lazy
{

}
